<%-- Titlebar of the extension sample skeleton: the window's title and its buttons in the look and
     feel's titlebar button order (the button JSPs of this skeleton write nothing themselves). --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.servlets.controls.PresentationContextAttributeRenderer,
            com.bea.netuix.servlets.controls.window.AbstractButtonPresentationContext,
            com.bea.netuix.servlets.controls.window.TitlebarPresentationContext,
            com.bea.netuix.servlets.controls.window.WindowPresentationContext,
            com.bea.netuix.servlets.jsp.RenderPhase,
            com.bea.netuix.servlets.util.Escaper,
            com.bea.portlet.WindowURL" %>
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
        for (AbstractButtonPresentationContext button : titlebar.getButtons()) {
            WindowURL url = WindowURL.createWindowURL(request, response, button.getWindowLabel());
            url.addParameter(button.getEventParam(), button.getEvent());
            String alt = button.getAltText() != null ? button.getAltText() : button.getName();
            alt = Escaper.encode(alt, false);
            String image = button.getImageSrc();
            out.println("<a class=\"button\" href=\"" + url + "\" title=\"" + alt + "\">"
                + (image != null ? "<img src=\"" + image + "\" alt=\"" + alt + "\">" : alt) + "</a>");
        }
    } else {
        out.println("</span></div>");
    }
%>
