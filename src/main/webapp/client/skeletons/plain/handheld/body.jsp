<%-- Body of the handheld skeleton: the body element marked as rendered for a handheld. --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.servlets.jsp.RenderPhase" %>
<%
    out.println(RenderPhase.getRenderPhase(request).isBeginRenderPhase()
        ? "<body class=\"handheld\">" : "</body>");
%>
