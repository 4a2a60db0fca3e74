package sample.events;

import com.bea.netuix.events.internal.EventType;
import com.bea.netuix.events.internal.NotificationEventType;
import com.bea.netuix.events.manager.EventManager;
import com.bea.netuix.events.manager.ExternalEventGenerator;
import com.bea.netuix.events.manager.PortletBasedSubscription;

import java.io.Serializable;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The sample's source of notification events: notices posted from anywhere wait on a board
 * shared by the web application, and the next request that carries a board (added to its
 * UIContext) fires them as NoticeEvents to its notification handlers.
 */
public class NoticeBoard implements ExternalEventGenerator {

    /**
     * Static, so post and every board share one queue; the concurrent queue takes notices from any
     * thread.
     */
    private static final Queue<NoticeEvent> POSTED = new ConcurrentLinkedQueue<NoticeEvent>();

    /**
     * Posts a notice for the next request to deliver.
     */
    public static void post(String name, Serializable payload) {
        POSTED.add(new NoticeEvent(name, payload));
    }

    public EventType getSubscriptionType() {
        // A new type object on each call.
        return new NotificationEventType();
    }

    /**
     * Fires the notices posted so far; each is delivered once.
     */
    public void fireEvents(EventManager eventManager, List<PortletBasedSubscription> subscriptions) {
        NoticeEvent notice;
        // poll removes each notice, so when several requests fire boards at once, a notice still
        // goes to only one of them.
        while ((notice = POSTED.poll()) != null) {
            eventManager.fireEvent(notice);
        }
    }

    public void dispose() {
    }
}
