<%-- Footer: a div holding the footer's children. --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.servlets.controls.PresentationContextAttributeRenderer,
            com.bea.netuix.servlets.controls.application.FooterPresentationContext,
            com.bea.netuix.servlets.jsp.RenderPhase" %>
<%
    if (RenderPhase.getRenderPhase(request).isBeginRenderPhase()) {
        PresentationContextAttributeRenderer attrs =
            FooterPresentationContext.getFooterPresentationContext(request).getAttributeRenderer();
        attrs.setDefaultPresentationClass("footer");
        out.print("<div");
        attrs.render(out);
        out.println(">");
    } else {
        out.println("</div>");
    }
%>
