<%-- Delete button: a postback link putting the window in the delete state, after the confirmation
     of deletebuttondialog.jsp. The button's image when the skin has it, else its alt text. --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.servlets.controls.window.AbstractButtonPresentationContext,
            com.bea.netuix.servlets.jsp.RenderPhase,
            com.bea.netuix.servlets.util.Escaper,
            com.bea.portlet.WindowURL" %>
<%
    if (RenderPhase.getRenderPhase(request).isBeginRenderPhase()) {
        AbstractButtonPresentationContext button =
            AbstractButtonPresentationContext.getAbstractButtonPresentationContext(request);
        WindowURL url = WindowURL.createWindowURL(request, response, button.getWindowLabel());
        url.addParameter(button.getEventParam(), button.getEvent());
        String alt = button.getAltText() != null ? button.getAltText() : button.getName();
        alt = Escaper.encode(alt, false);
        String image = button.getImageSrc();
        out.println("<a class=\"button\" href=\"" + url + "\" title=\"" + alt
            + "\" onclick=\"return netuixConfirmDelete()\">"
            + (image != null ? "<img src=\"" + image + "\" alt=\"" + alt + "\">" : alt) + "</a>");
    }
%>
