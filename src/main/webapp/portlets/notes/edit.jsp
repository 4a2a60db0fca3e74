<%-- Edit mode of the notes portlet. --%>
<%@ page session="false" trimDirectiveWhitespaces="true" %>
<p>Edit the notes portlet: nothing to set yet.</p>
