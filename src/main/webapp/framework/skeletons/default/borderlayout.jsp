<%-- Border layout: a CSS grid with north and south across the top and bottom and west, center and
     east between them; placeholder.jsp puts each placeholder in its area. --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.servlets.controls.PresentationContextAttributeRenderer,
            com.bea.netuix.servlets.controls.layout.BorderLayoutPresentationContext,
            com.bea.netuix.servlets.jsp.RenderPhase" %>
<%
    if (RenderPhase.getRenderPhase(request).isBeginRenderPhase()) {
        PresentationContextAttributeRenderer attrs =
            BorderLayoutPresentationContext.getBorderLayoutPresentationContext(request)
                .getAttributeRenderer();
        attrs.setDefaultPresentationClass("layout border");
        attrs.setDefaultPresentationStyle("display:grid;grid-template-columns:auto 1fr auto;"
            + "grid-template-areas:'north north north' 'west center east' 'south south south'");
        out.print("<div");
        attrs.render(out);
        out.println(">");
    } else {
        out.println("</div>");
    }
%>
