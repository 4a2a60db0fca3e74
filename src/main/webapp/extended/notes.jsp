<%-- Content of the portlet the extension sample adds to a placeholder. --%>
<%@ page session="false" trimDirectiveWhitespaces="true" %>
<p>Notes added by an extension.</p>
