package adapters;

import com.bea.netuix.events.Event;
import com.bea.netuix.events.FacesEvent;
import com.bea.netuix.events.PageFlowEvent;
import com.bea.netuix.events.StrutsEvent;
import com.bea.netuix.events.internal.PortletEventImpl;
import com.bea.netuix.servlets.controls.content.backing.AbstractJspBacking;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Backing file of the event log portlet of the adapters desktop: its event handlers call
 * {@link #logEvent}, which adds a line about the event to the request attribute
 * {@value #EVENTS_ATTR} that the portlet's page lists.
 */
public class EventLogBacking extends AbstractJspBacking {
    public static final String EVENTS_ATTR = "adapters.receivedEvents";

    /**
     * Adds one line per handled event to a list kept on the request, so the page lists only events
     * of the current request.
     */
    public void logEvent(HttpServletRequest request, HttpServletResponse response, Event event) {
        String line;
        if (event instanceof PageFlowEvent) {
            line = "page flow action " + ((PageFlowEvent) event).getAction();
        } else if (event instanceof StrutsEvent) {
            line = "Struts action " + ((StrutsEvent) event).getAction();
        } else if (event instanceof FacesEvent) {
            line = "Faces event " + ((FacesEvent) event).getEventName();
        } else {
            // Any other kind of event is described by its own toString.
            line = "event " + event;
        }
        // Checked apart from the chain above, so a portlet event of any of those kinds also names
        // its source instance.
        if (event instanceof PortletEventImpl) {
            line += " from " + ((PortletEventImpl) event).getSourcePortletInstance();
        }
        @SuppressWarnings("unchecked")
        List<String> lines = (List<String>) request.getAttribute(EVENTS_ATTR);
        // The first event of the request creates and stores the list; later events append to it,
        // in firing order.
        if (lines == null) {
            lines = new ArrayList<String>();
            request.setAttribute(EVENTS_ATTR, lines);
        }
        lines.add(line);
    }
}
