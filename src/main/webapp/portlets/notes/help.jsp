<%-- Help mode of the notes portlet. --%>
<%@ page session="false" trimDirectiveWhitespaces="true" %>
<p>Help: type a note and press Save; the portlet's backing file keeps it for the session.</p>
