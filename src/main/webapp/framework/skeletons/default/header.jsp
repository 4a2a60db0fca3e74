<%-- Header: a div holding the header's children. --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.servlets.controls.PresentationContextAttributeRenderer,
            com.bea.netuix.servlets.controls.application.HeaderPresentationContext,
            com.bea.netuix.servlets.jsp.RenderPhase" %>
<%
    if (RenderPhase.getRenderPhase(request).isBeginRenderPhase()) {
        PresentationContextAttributeRenderer attrs =
            HeaderPresentationContext.getHeaderPresentationContext(request).getAttributeRenderer();
        attrs.setDefaultPresentationClass("header");
        out.print("<div");
        attrs.render(out);
        out.println(">");
    } else {
        out.println("</div>");
    }
%>
