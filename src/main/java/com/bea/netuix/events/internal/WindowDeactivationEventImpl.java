package com.bea.netuix.events.internal;

import com.bea.netuix.events.WindowDeactivationEvent;
import com.bea.netuix.events.manager.PortletBasedSubscription;
import com.bea.netuix.events.manager.Subscription;
import com.bea.wsrp.model.markup.IEvent;

/**
 * Deactivation event for a portlet window. It is exchanged with remote peers through marshal and
 * the IEvent constructor.
 */
public class WindowDeactivationEventImpl extends PortletEventImpl implements
    WindowDeactivationEvent, IRemotableEvent {

    public static EventType eType =  WindowDeactivationEventType.getInstance();

    /**
     * Default constructor.
     */
    public WindowDeactivationEventImpl() {
        super();
    }
    
    /**
     *  WindowDeactivationEventImpl from IEvent.
     *
     * @param event IEvent from the remote network
     */
    public WindowDeactivationEventImpl(IEvent event) {
        super( event);    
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
        return "WindowDeactivationEventImpl: "+super.toString();
    }

    /**
     * Test if the subscription matches this event.
     *
     * @param sub
     * @return True if the WindowDeactivationEvent should fire;
     * false otherwise.
     */
    public boolean match(Subscription sub) {
        if (sub instanceof PortletBasedSubscription) {
            PortletBasedSubscription pbs = (PortletBasedSubscription)sub;
            if (!pbs.matchesDefinitionLabel(getSourcePortletDefinition()))
                return false;
            if (!pbs.matchesInstanceLabel(getSourcePortletInstance()))
                return false;
            // A generic subscription matches only with the "onDeactivation" descriptor. Any other
            // type matches once the labels pass.
            if (pbs.getEventType().equals(GenericEventType.getInstance())) {
                if (!"onDeactivation".equals(pbs.getEventDescriptor()))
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
        // Name and type carry the same fixed string, and no payload is added.
        to.setEventName("deactiate");
        to.setEventType("deactiate");
        to.setSourceDefinitionLabel(getSourcePortletDefinition());
        to.setSourceInstanceLabel(getSourcePortletInstance());
    }
}
