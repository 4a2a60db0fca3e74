package sample.backing;

import com.bea.netuix.events.Event;
import com.bea.netuix.servlets.controls.content.backing.AbstractJspBacking;
import com.bea.netuix.servlets.controls.portlet.backing.PortletBackingContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Backing file of the sample notes portlet: a postback aimed at the portlet with a "note"
 * parameter stores the note in the session; preRender hands the stored note and the number of postbacks handled to the JSPs as request
 * attributes. The custom event "clearNotes" (?_eventName=clearNotes) clears the note.
 */
public class NotesBacking extends AbstractJspBacking {

    /** Session attribute holding the last note. */
    public static final String NOTE_KEY = NotesBacking.class.getName() + ".note";

    /** Session attribute counting the postbacks that reached handlePostbackData for us. */
    public static final String COUNT_KEY = NotesBacking.class.getName() + ".count";

    public void init(HttpServletRequest request, HttpServletResponse response) {
        request.setAttribute("notesInit", Boolean.TRUE);
    }

    public boolean handlePostbackData(HttpServletRequest request, HttpServletResponse response) {
        // Postbacks aimed at other portlets leave the session untouched.
        if (!isRequestTargeted(request)) {
            return false;
        }
        HttpSession session = request.getSession();
        Integer count = (Integer) session.getAttribute(COUNT_KEY);
        // The first postback stores 1. The count goes up even when no note is sent.
        session.setAttribute(COUNT_KEY, count == null ? 1 : count + 1);
        String note = request.getParameter("note");
        // Without a "note" the previous note stays; an empty note replaces it.
        if (note != null) {
            session.setAttribute(NOTE_KEY, note);
        }
        return false;
    }

    /** Handles the custom event "clearNotes": forgets the stored note. */
    public void clearNotes(HttpServletRequest request, HttpServletResponse response, Event event) {
        // getSession(false), so clearing never creates a session.
        HttpSession session = request.getSession(false);
        if (session != null) {
            session.removeAttribute(NOTE_KEY);
        }
    }

    public boolean preRender(HttpServletRequest request, HttpServletResponse response) {
        // Without a session neither attribute is set, and the JSPs read null for both.
        HttpSession session = request.getSession(false);
        if (session != null) {
            request.setAttribute("note", session.getAttribute(NOTE_KEY));
            request.setAttribute("postbacks", session.getAttribute(COUNT_KEY));
        }
        PortletBackingContext portlet = PortletBackingContext.getPortletBackingContext(request);
        // The label is null when the request has no portlet backing context.
        request.setAttribute("notesLabel", portlet == null ? null : portlet.getInstanceLabel());
        return true;
    }
}
