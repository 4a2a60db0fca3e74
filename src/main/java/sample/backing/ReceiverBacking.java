package sample.backing;

import com.bea.netuix.events.CustomEvent;
import com.bea.netuix.events.Event;
import com.bea.netuix.servlets.controls.content.backing.AbstractJspBacking;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Backing file of the receiver portlet: its custom event handler calls showColor, which hands
 * the event's payload to the receiver's JSP.
 */
public class ReceiverBacking extends AbstractJspBacking {

    public void showColor(HttpServletRequest request, HttpServletResponse response, Event event) {
        // The cast requires a CustomEvent; any other event type throws ClassCastException. The
        // payload is passed on unchanged.
        request.setAttribute("sample.events.color", ((CustomEvent) event).getPayload());
    }
}
