package com.bea.netuix.events.internal;

import com.bea.netuix.events.StrutsEvent;
import com.bea.netuix.events.manager.PortletBasedSubscription;
import com.bea.netuix.events.manager.Subscription;
import com.bea.wsrp.model.markup.IEvent;

/**
 * Implemenatation of struts event.
 */
public class StrutsEventImpl extends PortletEventImpl implements StrutsEvent,
    IRemotableEvent {

    public static EventType eType = StrutsEventType.getInstance();
    
    /**
     * The action name. It travels as the event name when the event crosses to or from an IEvent.
     */
    String action;

    /**
     * Default constructor.
     */
    public StrutsEventImpl() {
        super();
    }

    /**
     *  StrutsEventImpl from IEvent.
     *
     * @param event IEvent from the remote network
     */
    public StrutsEventImpl(IEvent event) {
        super(event);
        // The remote event name carries the action, mirroring what marshal writes.
        setAction(event.getEventName());  
    }

    
    public String getAction() {
        return action;
    }

    public void setAction(String newAction) {
        action = newAction;
    }

    
    /**
     * Wraps event type handling.
     * @return the event type.
     */
    public EventType getEventType() {
        return eType;
    }
    
    /**
     * Guaranteed to always be a StrutsEvent.
     *
     * @param sub The Subscription being tested.
     * @return Return true if the sub is a PortletBasedSubscript and
     * if the action or source portlet matches.
     */
    public boolean match(Subscription sub) {
        if (sub instanceof PortletBasedSubscription) {
            PortletBasedSubscription pbs = (PortletBasedSubscription)sub;
            if (!pbs.matchesDefinitionLabel(getSourcePortletDefinition()))
                return false;
            if (!pbs.matchesInstanceLabel(getSourcePortletInstance()))
                return false;
            // A "*" descriptor matches any action once both labels pass.
            if ("*".equals(pbs.getEventDescriptor())) {
                return true;
            }
            // action must be set before matching, or this throws. A null descriptor never matches.
            if (!action.equals(pbs.getEventDescriptor()))
                return false;
            else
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

        // The action goes out as the event name, and the type is always "struts".
        to.setEventName(getAction());
        to.setEventType("struts");
        to.setSourceDefinitionLabel(getSourcePortletDefinition());
        to.setSourceInstanceLabel(getSourcePortletInstance());

    }

}
