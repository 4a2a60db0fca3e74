<%-- Portlet shown inside the "alert" theme of the look and feel sample. --%>
<%@ page session="false" trimDirectiveWhitespaces="true" %>
<p>This portlet sits in the alert theme.</p>
