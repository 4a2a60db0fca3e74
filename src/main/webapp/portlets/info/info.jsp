<%-- Content of the info portlet: a fixed text and the request's locale. --%>
<%@ page session="false" trimDirectiveWhitespaces="true" %>
<p>This is the info portlet. Your locale: <%= request.getLocale() %></p>
