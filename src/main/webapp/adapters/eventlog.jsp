<%-- Event log portlet of the adapters desktop: the events its handlers received in this request. --%>
<%@ page session="false" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<p>Events received in this request:</p>
<ul>
<c:forEach var="line" items="${requestScope['adapters.receivedEvents']}">
    <li>Received <c:out value="${line}"/></li>
</c:forEach>
</ul>
