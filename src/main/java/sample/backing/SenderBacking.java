package sample.backing;

import com.bea.netuix.servlets.controls.content.backing.AbstractJspBacking;
import com.bea.netuix.servlets.controls.portlet.backing.PortletBackingContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sample.events.NoticeBoard;

/**
 * Backing file of the sender portlet: a postback aimed at the sender with a color fires the
 * custom event "colorChosen" carrying that color; one with a notice posts it to the notice
 * board as "news".
 */
public class SenderBacking extends AbstractJspBacking {

    public boolean handlePostbackData(HttpServletRequest request, HttpServletResponse response) {
        if (!isRequestTargeted(request)) {
            return false;
        }
        String color = request.getParameter("sender_color");
        // Color and notice are handled separately, so one postback can do both. The event is fired
        // before the notice is posted.
        if (color != null) {
            PortletBackingContext.getPortletBackingContext(request)
                .fireCustomEvent("colorChosen", color);
        }
        String notice = request.getParameter("sender_notice");
        if (notice != null) {
            // The board's queue is static, so the notice goes to whichever later request fires the
            // board, not necessarily this user's.
            NoticeBoard.post("news", notice);
        }
        return false;
    }
}
