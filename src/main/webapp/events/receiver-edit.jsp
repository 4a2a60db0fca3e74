<%-- Receiver portlet (edit mode), entered when the sender is minimized. --%>
<%@ page session="false" trimDirectiveWhitespaces="true" %>
<p>Receiver is in edit mode.</p>
