<%-- Titlebar: the window's title; the titlebar's buttons render inside the "buttons" span. --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.servlets.controls.PresentationContextAttributeRenderer,
            com.bea.netuix.servlets.controls.window.TitlebarPresentationContext,
            com.bea.netuix.servlets.controls.window.WindowPresentationContext,
            com.bea.netuix.servlets.jsp.RenderPhase" %>
<%
    if (RenderPhase.getRenderPhase(request).isBeginRenderPhase()) {
        TitlebarPresentationContext titlebar =
            TitlebarPresentationContext.getTitlebarPresentationContext(request);
        WindowPresentationContext window = titlebar.getParentWindowPresentationContext();
        String title = window == null ? null : window.getTitle();
        PresentationContextAttributeRenderer attrs = titlebar.getAttributeRenderer();
        attrs.setDefaultPresentationClass("titlebar");
        out.print("<div");
        attrs.render(out);
        out.println("><span class=\"title\">" + (title == null ? "" : title)
            + "</span><span class=\"buttons\">");
    } else {
        out.println("</span></div>");
    }
%>
