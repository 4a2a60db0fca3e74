package com.bea.netuix.events.internal;

import com.bea.netuix.events.RefreshEvent;
import com.bea.netuix.events.manager.PortletBasedSubscription;
import com.bea.netuix.events.manager.Subscription;
import com.bea.wsrp.model.markup.IEvent;

/**
 * Implementation of the RefreshEvent.
 */
public class RefreshEventImpl extends PortletEventImpl implements
    RefreshEvent, IRemotableEvent {

    /**
     * Every instance returns this one shared type object from getEventType.
     */
    public static EventType eType =  RefreshEventType.getInstance();

    /**
     * Default constructor.
     */
    public RefreshEventImpl() {
        super();
    }

    public RefreshEventImpl ( IEvent event ) {
        super(event);
    }

    /**
     * Wraps event type handling.
     * @return the event type.
     */
    public EventType getEventType() {
        return eType;
    }

    /**
     * Return a readable string of debug info.
     * @return the string of debug info.
     */
    public String toString() {
        return "RefreshEventImpl for "+super.toString();
    }

    /**
     *
     * @param sub The subscription to test.
     * @return True if the subscription matches this RefreshEvent.
     */
    public boolean match(Subscription sub) {
        // Only portlet-based subscriptions can match, and their definition and instance labels
        // must both accept this event's source.
        if (sub instanceof PortletBasedSubscription) {
            PortletBasedSubscription pbs = (PortletBasedSubscription)sub;
            if (!pbs.matchesDefinitionLabel(getSourcePortletDefinition()))
                return false;
            if (!pbs.matchesInstanceLabel(getSourcePortletInstance()))
                return false;
            // A generic subscription matches only with the "onRefresh" descriptor. Other
            // subscription types match once the labels pass, with no descriptor check.
            if (pbs.getEventType().equals(GenericEventType.getInstance())) {
                if (!"onRefresh".equals(pbs.getEventDescriptor()))
                    return false;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Marshal this event to an IEvent instance.
     *
     * @param to IEvent instance to marshal to
     */
    public void marshal(IEvent to) {
        // Only fixed name and type strings and the source labels are sent. A refresh event carries
        // no payload.
        to.setEventName("refresh");
        to.setEventType("refresh");
        to.setSourceDefinitionLabel(getSourcePortletDefinition());
        to.setSourceInstanceLabel(getSourcePortletInstance());
    }



}
