<%-- Ends the visitor's session (the remote portlets sample's "log out"). Ending the session
     releases the producer sessions of its remote portlets (ReleaseSessionsListener, with
     explicitly-release-sessions set in WEB-INF/wsrp-producer-registry.xml). --%>
<%@ page session="false" contentType="text/html;charset=UTF-8" %>
<%
    HttpSession current = request.getSession(false);
    if (current != null) {
        current.invalidate();
    }
%>
<html><head><title>Logged out</title></head>
<body><p>Your session has ended. <a href="<%= request.getContextPath() %>/remote.portal">Back to the remote portlets</a></p></body>
</html>
