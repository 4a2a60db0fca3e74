<%-- Flow layout: its placeholders side by side (horizontal) or one below the other (vertical). --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.servlets.controls.PresentationContextAttributeRenderer,
            com.bea.netuix.servlets.controls.layout.FlowLayoutPresentationContext,
            com.bea.netuix.servlets.jsp.RenderPhase" %>
<%
    if (RenderPhase.getRenderPhase(request).isBeginRenderPhase()) {
        FlowLayoutPresentationContext layout =
            FlowLayoutPresentationContext.getFlowLayoutPresentationContext(request);
        PresentationContextAttributeRenderer attrs = layout.getAttributeRenderer();
        attrs.setDefaultPresentationClass(
            layout.isHorizontal() ? "layout flow-horizontal" : "layout flow-vertical");
        out.print("<div");
        attrs.render(out);
        out.println(">");
    } else {
        out.println("</div>");
    }
%>
