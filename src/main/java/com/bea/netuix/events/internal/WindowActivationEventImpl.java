package com.bea.netuix.events.internal;

import com.bea.netuix.events.WindowActivationEvent;
import com.bea.netuix.events.manager.PortletBasedSubscription;
import com.bea.netuix.events.manager.Subscription;
import com.bea.wsrp.model.markup.IEvent;

/**
 * Implementation of the WindowActivationEvent.
 */
public class WindowActivationEventImpl extends PortletEventImpl implements
    WindowActivationEvent, IRemotableEvent {

    /**
     * Every instance returns this one shared type object from getEventType.
     */
    public static EventType eType =  WindowActivationEventType.getInstance();

    /**
     *  Default constructor.
     */
    public WindowActivationEventImpl() {
        super();
    }
    
    /**
     *  WindowActivationEventImpl from IEvent.
     *
     * @param event IEvent from the remote network
     */
    public WindowActivationEventImpl(IEvent event) {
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
        return "WindowActivationEventImpl: "+super.toString();
    }

    /**
     * Only portlet-based subscriptions can match, and their definition and instance labels must
     * both accept this event's source.
     */
    public boolean match(Subscription sub) {
        if (sub instanceof PortletBasedSubscription) {
            PortletBasedSubscription pbs = (PortletBasedSubscription)sub;
            if (!pbs.matchesDefinitionLabel(getSourcePortletDefinition()))
                return false;
            if (!pbs.matchesInstanceLabel(getSourcePortletInstance()))
                return false;
            // A generic subscription matches only with the "onActivation" descriptor. Any other
            // type matches once the labels pass.
            if (sub.getEventType().equals(GenericEventType.getInstance())) {
                if (!"onActivation".equals(pbs.getEventDescriptor()))
                    return false;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Marshal this event to and IEvent instance.
     * 
     * @param to IEvent instance to marshal to
     */
    public void marshal(IEvent to) {
        // Name and type carry the same fixed string, and no payload is added.
        to.setEventName("actiate");
        to.setEventType("actiate");
        to.setSourceDefinitionLabel(getSourcePortletDefinition());
        to.setSourceInstanceLabel(getSourcePortletInstance());
    }



}
