<%-- Window: the portlet frame; its titlebar and content render inside it. --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.servlets.controls.PresentationContextAttributeRenderer,
            com.bea.netuix.servlets.controls.window.WindowPresentationContext,
            com.bea.netuix.servlets.jsp.RenderPhase" %>
<%
    if (RenderPhase.getRenderPhase(request).isBeginRenderPhase()) {
        PresentationContextAttributeRenderer attrs =
            WindowPresentationContext.getWindowPresentationContext(request).getAttributeRenderer();
        attrs.setDefaultPresentationClass("window");
        out.print("<div");
        attrs.render(out);
        out.println(">");
    } else {
        out.println("</div>");
    }
%>
