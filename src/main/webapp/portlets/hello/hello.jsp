<%-- Content of the hello portlet. --%>
<%@ page session="false" trimDirectiveWhitespaces="true" %>
<p>Hello from the hello portlet!</p>
