<%-- Content of the notes portlet on page two of state.portal. --%>
<%@ page session="false" trimDirectiveWhitespaces="true" %>
<p>Notes on page two.</p>
