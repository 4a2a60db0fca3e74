<%-- Page the strutsGreet action of the sample Struts module forwards to. --%>
<%@ page session="false" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<p>Struts greeted page: <c:out value="${greeting}"/></p>
<p><a href="<%= response.encodeURL(request.getContextPath() + "/strutsStart.do") %>">Again</a></p>
