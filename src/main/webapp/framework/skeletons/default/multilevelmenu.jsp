<%-- Multi level menu: one postback link (_pageLabel) per page of the menu's book; a page that is
     a book gets a nested list of its own pages, to any depth. --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="java.io.IOException,
            com.bea.netuix.servlets.controls.page.BookPresentationContext,
            com.bea.netuix.servlets.controls.page.MenuPresentationContext,
            com.bea.netuix.servlets.controls.page.PagePresentationContext,
            com.bea.netuix.servlets.jsp.RenderPhase,
            com.bea.netuix.servlets.util.Escaper,
            com.bea.portlet.GenericURL,
            com.bea.portlet.PostbackURL" %>
<%!
    /** Writes the pages of the book as a list, nesting the pages of child books. */
    private void writePages(BookPresentationContext book, HttpServletRequest request,
            HttpServletResponse response, JspWriter out) throws IOException {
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
            out.println("<li" + (p.isActive() ? " class=\"active\"" : "") + "><a href=\"" + url
                + "\">" + title + "</a>");
            if (p instanceof BookPresentationContext) {
                writePages((BookPresentationContext) p, request, response, out);
            }
            out.println("</li>");
        }
        out.println("</ul>");
    }
%>
<%
    if (RenderPhase.getRenderPhase(request).isBeginRenderPhase()) {
        writePages(MenuPresentationContext.getMenuPresentationContext(request)
            .getBookPresentationContext(), request, response, out);
    }
%>
