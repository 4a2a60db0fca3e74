<%-- Theme: a div with the classes "theme" and the theme's name around the themed controls, which
     render with the theme's skin and skeleton. --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.servlets.controls.application.Theme,
            com.bea.netuix.servlets.controls.application.ThemePresentationContext,
            com.bea.netuix.servlets.jsp.RenderPhase" %>
<%
    if (RenderPhase.getRenderPhase(request).isBeginRenderPhase()) {
        ThemePresentationContext theme = Theme.getCurrentThemePresentationContext(request);
        out.println("<div class=\"theme " + theme.getName() + "\">");
    } else {
        out.println("</div>");
    }
%>
