package sample.backing;

import com.bea.netuix.events.CustomEvent;
import com.bea.netuix.events.Event;
import com.bea.netuix.events.GenericEvent;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.servlets.controls.content.backing.AbstractJspBacking;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sample.events.NoticeBoard;
import sample.events.NoticeEvent;

/**
 * Backing file of the watcher portlet: each handler method adds a note, which the watcher's
 * JSP lists. It adds the notice board to the request, so posted notices reach the watcher's
 * notification handler.
 */
public class WatcherBacking extends AbstractJspBacking {

    public void init(HttpServletRequest request, HttpServletResponse response) {
        UIContext context = UIContext.getFromRequest(request);
        // Checked by name so each UIContext holds one board, however often init runs.
        if (context.getExternalEventGenerator("sample.noticeBoard") == null) {
            context.addExternalEventGenerator("sample.noticeBoard", new NoticeBoard());
        }
    }

    /**
     * The event is not read; each call adds the same note.
     */
    public void noteColor(HttpServletRequest request, HttpServletResponse response, Event event) {
        note(request, "colorShown by receiver");
    }

    public void pinged(HttpServletRequest request, HttpServletResponse response, Event event) {
        note(request, "custom event " + ((CustomEvent) event).getName());
    }

    public void noticed(HttpServletRequest request, HttpServletResponse response, Event event) {
        // The cast requires a NoticeEvent, which this handler must only receive.
        note(request, "notice " + ((NoticeEvent) event).getPayload());
    }

    /** Called by handlers whose sources never fire the event; a note here shows a wrong match. */
    public void wrongSource(HttpServletRequest request, HttpServletResponse response, Event event) {
        // A GenericEvent gives its own name; anything else is cast to CustomEvent and throws
        // ClassCastException if it is neither.
        String name = (event instanceof GenericEvent) ? ((GenericEvent) event).getName()
            : ((CustomEvent) event).getName();
        note(request, "wrong source " + name);
    }

    private static void note(HttpServletRequest request, String note) {
        // The list lives in the request, so notes from every handler of this request collect in
        // the order the handlers ran.
        List<String> notes = (List<String>) request.getAttribute("sample.events.notes");
        if (notes == null) {
            notes = new ArrayList<String>();
            request.setAttribute("sample.events.notes", notes);
        }
        notes.add(note);
    }
}
