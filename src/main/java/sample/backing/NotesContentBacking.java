package sample.backing;

import com.bea.netuix.servlets.controls.content.JspContentContext;
import com.bea.netuix.servlets.controls.content.backing.AbstractJspBacking;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Backing file of the notes portlet's JSP content: a postback aimed at the portlet with a "goto"
 * parameter activates the page of that label through the JSP content context.
 */
public class NotesContentBacking extends AbstractJspBacking {

    public boolean handlePostbackData(HttpServletRequest request, HttpServletResponse response) {
        String page = request.getParameter("goto");
        // A "goto" in a postback aimed at another portlet is ignored. The active page changes only
        // for this portlet's own postbacks.
        if (page != null && isRequestTargeted(request)) {
            JspContentContext.getJspContentContext(request).setActivePage(page);
        }
        return false;
    }
}
