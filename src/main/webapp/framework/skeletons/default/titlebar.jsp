<%-- Titlebar: the window's title and, inside the "buttons" span, the titlebar's buttons in the
     order of the look and feel's titlebar button order (TitlebarPresentationContext.getButtons).
     The begin phase renders the visible buttons in that order and hides them from the framework's
     own child rendering; the end phase shows them again. --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="java.util.ArrayList,
            java.util.List,
            com.bea.netuix.servlets.controls.PresentationContextAttributeRenderer,
            com.bea.netuix.servlets.controls.window.AbstractButtonPresentationContext,
            com.bea.netuix.servlets.controls.window.TitlebarPresentationContext,
            com.bea.netuix.servlets.controls.window.WindowPresentationContext,
            com.bea.netuix.servlets.jsp.RenderPhase" %>
<%
    TitlebarPresentationContext titlebar =
        TitlebarPresentationContext.getTitlebarPresentationContext(request);
    String renderedKey = "titlebar.rendered." + System.identityHashCode(titlebar);
    if (RenderPhase.getRenderPhase(request).isBeginRenderPhase()) {
        WindowPresentationContext window = titlebar.getParentWindowPresentationContext();
        String title = window == null ? null : window.getTitle();
        PresentationContextAttributeRenderer attrs = titlebar.getAttributeRenderer();
        attrs.setDefaultPresentationClass("titlebar");
        out.print("<div");
        attrs.render(out);
        out.println("><span class=\"title\">" + (title == null ? "" : title)
            + "</span><span class=\"buttons\">");
        out.flush();
        List<AbstractButtonPresentationContext> rendered = new ArrayList<AbstractButtonPresentationContext>();
        for (AbstractButtonPresentationContext button : titlebar.getButtons()) {
            if (button.isVisible()) {
                button.render(request);
                button.setVisible(false);
                rendered.add(button);
            }
        }
        request.setAttribute(renderedKey, rendered);
    } else {
        List<AbstractButtonPresentationContext> rendered =
            (List<AbstractButtonPresentationContext>) request.getAttribute(renderedKey);
        if (rendered != null) {
            for (AbstractButtonPresentationContext button : rendered) {
                button.setVisible(true);
            }
            request.removeAttribute(renderedKey);
        }
        out.println("</span></div>");
    }
%>
