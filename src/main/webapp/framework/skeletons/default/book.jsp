<%-- Book: a div holding the book's menu and active page. A book of several pages without a menu
     lists them here, one postback link (_pageLabel) per page. --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.servlets.controls.PresentationContextAttributeRenderer,
            com.bea.netuix.servlets.controls.page.BookPresentationContext,
            com.bea.netuix.servlets.controls.page.PagePresentationContext,
            com.bea.netuix.servlets.jsp.RenderPhase,
            com.bea.netuix.servlets.util.Escaper,
            com.bea.portlet.GenericURL,
            com.bea.portlet.PostbackURL" %>
<%
    if (RenderPhase.getRenderPhase(request).isBeginRenderPhase()) {
        BookPresentationContext book = BookPresentationContext.getBookPresentationContext(request);
        PresentationContextAttributeRenderer attrs = book.getAttributeRenderer();
        attrs.setDefaultPresentationClass("book");
        out.print("<div");
        attrs.render(out);
        out.println(">");
        if (book.getMenuPresentationContext() == null && book.getPageCount() > 1) {
            out.println("<ul class=\"menu\">");
            for (Object o : book.getEntitledPagePresentationContexts()) {
                PagePresentationContext p = (PagePresentationContext) o;
                if (p.getLabel() == null) {
                    continue; // not reachable by _pageLabel
                }
                PostbackURL url = PostbackURL.createPostbackURL(request, response);
                url.addParameter(GenericURL.PAGE_LABEL_PARAM, p.getLabel());
                String title = p.getTitle();
                if (title == null || title.length() == 0) {
                    title = Escaper.encode(p.getLabel(), false);
                }
                out.println("<li" + (p.isActive() ? " class=\"active\"" : "") + "><a href=\""
                    + url + "\">" + title + "</a></li>");
            }
            out.println("</ul>");
        }
    } else {
        out.println("</div>");
    }
%>
