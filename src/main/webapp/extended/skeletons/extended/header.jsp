<%-- Header of the extension sample skeleton: names the look and feel in use. --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.servlets.controls.application.LookAndFeel,
            com.bea.netuix.servlets.jsp.RenderPhase,
            com.bea.netuix.servlets.util.Escaper" %>
<%
    if (RenderPhase.getRenderPhase(request).isBeginRenderPhase()) {
        LookAndFeel laf = LookAndFeel.getLookAndFeel(request);
        String title = laf == null ? null : laf.getTitle();
        out.println("<div class=\"header\">Look and feel: <span class=\"laf-title\">"
            + (title == null ? "" : Escaper.encode(title, false)) + "</span>");
    } else {
        out.println("</div>");
    }
%>
