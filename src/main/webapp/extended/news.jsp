<%-- Content of the portlet of the page the extension sample adds. --%>
<%@ page session="false" trimDirectiveWhitespaces="true" %>
<p>News from the extension page.</p>
