<%-- Placeholder: a div holding the placeholder's windows, with its width and, in a border layout,
     its area (north, west, center, east or south). --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.servlets.controls.PresentationContextAttributeRenderer,
            com.bea.netuix.servlets.controls.layout.BorderLayoutPresentationContext,
            com.bea.netuix.servlets.controls.layout.LayoutPresentationContext,
            com.bea.netuix.servlets.controls.layout.PlaceholderPresentationContext,
            com.bea.netuix.servlets.jsp.RenderPhase" %>
<%
    if (RenderPhase.getRenderPhase(request).isBeginRenderPhase()) {
        PlaceholderPresentationContext ph =
            PlaceholderPresentationContext.getPlaceholderPresentationContext(request);
        StringBuilder style = new StringBuilder();
        if (ph.getWidth() != null && ph.getWidth().length() > 0) {
            style.append("width:").append(ph.getWidth()).append(';');
        }
        LayoutPresentationContext layout = ph.getParentLayoutPresentationContext();
        if (layout instanceof BorderLayoutPresentationContext) {
            BorderLayoutPresentationContext border = (BorderLayoutPresentationContext) layout;
            String area = ph == border.getNorth() ? "north" : ph == border.getWest() ? "west"
                : ph == border.getCenter() ? "center" : ph == border.getEast() ? "east"
                : ph == border.getSouth() ? "south" : null;
            if (area != null) {
                style.append("grid-area:").append(area).append(';');
            }
        }
        PresentationContextAttributeRenderer attrs = ph.getAttributeRenderer();
        attrs.setDefaultPresentationClass("placeholder");
        attrs.setDefaultPresentationStyle(style.toString());
        out.print("<div");
        attrs.render(out);
        out.println(">");
    } else {
        out.println("</div>");
    }
%>
