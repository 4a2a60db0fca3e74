<%-- Ends the session. With persistent control state, the state bag then stores the desktop's
     state in the user's profile, and the next session of the same user starts from it. --%>
<%@ page session="false" trimDirectiveWhitespaces="true" %>
<%
    javax.servlet.http.HttpSession current = request.getSession(false);
    if (current != null) {
        current.invalidate();
    }
%>
<p>Session ended.</p>
