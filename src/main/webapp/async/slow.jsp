<%-- Content of the async sample's portlet, fetched by the browser after the page. --%>
<%@ page session="false" trimDirectiveWhitespaces="true" %>
<p>Slow content, loaded on its own.</p>
