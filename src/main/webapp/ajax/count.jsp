<%-- Content of the counter portlet: counts the times it was rendered in this session. --%>
<%@ page session="true" trimDirectiveWhitespaces="true" %>
<%
    Integer count = (Integer) session.getAttribute("ajax.count");
    count = count == null ? 1 : count + 1;
    session.setAttribute("ajax.count", count);
%>
<p>Counter portlet rendered <%= count %> times.</p>
