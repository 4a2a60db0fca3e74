/*
 * A notification event with a name and a Serializable payload, fixed to the namespace "sample".
 * Its event type is a single shared NotificationEventType, and match accepts a subscription only
 * when it admits both the name and the namespace.
 */
package sample.events;

import com.bea.netuix.events.internal.EventInternal;
import com.bea.netuix.events.internal.EventType;
import com.bea.netuix.events.internal.NotificationEventType;
import com.bea.netuix.events.manager.PortletBasedNotificationSubscription;
import com.bea.netuix.events.manager.Subscription;

import java.io.Serializable;

/**
 * A notification of the sample notice board: a name in the namespace "sample" with a text.
 * It reaches the notification handlers whose names and namespaces lists admit it.
 */
public class NoticeEvent extends EventInternal {

    public static final String NAMESPACE = "sample";

    /**
     * One instance is shared by every NoticeEvent, because it carries no per-event data.
     */
    private static final EventType TYPE = new NotificationEventType();

    private final String name;
    private final Serializable payload;

    public NoticeEvent(String name, Serializable payload) {
        this.name = name;
        this.payload = payload;
    }

    public String getName() {
        return name;
    }

    public Serializable getPayload() {
        return payload;
    }

    @Override
    public EventType getEventType() {
        return TYPE;
    }

    @Override
    public boolean match(Subscription sub) {
        // Any other kind of subscription, such as one for custom events, never receives a notice.
        if (!(sub instanceof PortletBasedNotificationSubscription)) {
            return false;
        }
        PortletBasedNotificationSubscription notification = (PortletBasedNotificationSubscription) sub;
        return notification.matchesName(name) && notification.matchesNamespace(NAMESPACE);
    }

    @Override
    public String toString() {
        // For the name "news" and the payload "hello" this gives "notice sample:news hello".
        return "notice " + NAMESPACE + ":" + name + " " + payload;
    }
}
