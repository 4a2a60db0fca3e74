<%-- Error feature: rendered in place of a window's content that failed; shows the error message
     that the failing control passes as "portlet.error.message". --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.servlets.util.Escaper" %>
<%
    Object message = request.getAttribute("portlet.error.message");
    out.println("<div class=\"error\">" + Escaper.encode(String.valueOf(message), false) + "</div>");
%>
