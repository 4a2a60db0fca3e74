<%-- Grid layout: its placeholders in a CSS grid, filled by rows when columns are set (default 3),
     by columns when only rows are set. --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.servlets.controls.PresentationContextAttributeRenderer,
            com.bea.netuix.servlets.controls.layout.GridLayoutPresentationContext,
            com.bea.netuix.servlets.jsp.RenderPhase" %>
<%
    if (RenderPhase.getRenderPhase(request).isBeginRenderPhase()) {
        GridLayoutPresentationContext layout =
            GridLayoutPresentationContext.getGridLayoutPresentationContext(request);
        String style;
        if (layout.getColumns() <= 0 && layout.getRows() > 0) {
            style = "display:grid;grid-auto-flow:column;grid-template-rows:repeat("
                + layout.getRows() + ",auto)";
        } else {
            int columns = layout.getColumns() > 0
                ? layout.getColumns() : GridLayoutPresentationContext.DEFAULT_GRID_COLUMNS;
            style = "display:grid;grid-template-columns:repeat(" + columns + ",1fr)";
        }
        PresentationContextAttributeRenderer attrs = layout.getAttributeRenderer();
        attrs.setDefaultPresentationClass("layout grid");
        attrs.setDefaultPresentationStyle(style);
        out.print("<div");
        attrs.render(out);
        out.println(">");
    } else {
        out.println("</div>");
    }
%>
