<%-- Page: a div holding the page's content (shown only while the page is active). --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.servlets.controls.PresentationContextAttributeRenderer,
            com.bea.netuix.servlets.controls.page.PagePresentationContext,
            com.bea.netuix.servlets.jsp.RenderPhase" %>
<%
    if (RenderPhase.getRenderPhase(request).isBeginRenderPhase()) {
        PresentationContextAttributeRenderer attrs =
            PagePresentationContext.getPagePresentationContext(request).getAttributeRenderer();
        attrs.setDefaultPresentationClass("page");
        out.print("<div");
        attrs.render(out);
        out.println(">");
    } else {
        out.println("</div>");
    }
%>
