<%-- Window: the portlet frame; its titlebar and content render inside it. A floated window (state
     float) gets the class "window float", which the skin's css lifts above the page. --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.servlets.controls.PresentationContextAttributeRenderer,
            com.bea.netuix.servlets.controls.window.WindowPresentationContext,
            com.bea.netuix.servlets.jsp.RenderPhase" %>
<%
    if (RenderPhase.getRenderPhase(request).isBeginRenderPhase()) {
        WindowPresentationContext window = WindowPresentationContext.getWindowPresentationContext(request);
        PresentationContextAttributeRenderer attrs = window.getAttributeRenderer();
        attrs.setDefaultPresentationClass(
            "float".equals(window.getWindowState().getName()) ? "window float" : "window");
        out.print("<div");
        attrs.render(out);
        out.println(">");
    } else {
        out.println("</div>");
    }
%>
