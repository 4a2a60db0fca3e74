package com.bea.netuix.events.internal;

import com.bea.netuix.events.WindowStateChangeEvent;
import com.bea.netuix.events.manager.PortletBasedSubscription;
import com.bea.netuix.events.manager.Subscription;
import com.bea.netuix.servlets.controls.portlet.events.PortalEventHandler;
import com.bea.wsrp.model.markup.IEvent;

/**
 * Implementation of the WindowStateChangeEvent.
 */
public class WindowStateChangeEventImpl extends PortletEventImpl implements
    WindowStateChangeEvent, IRemotableEvent {

    public static EventType eType =  WindowStateChangeEventType.getInstance();

    /**
     * The new state name. It travels as the event name when the event crosses to or from an
     * IEvent.
     */
    String newWindowState;

    /**
     * Default constructor.
     */
    public WindowStateChangeEventImpl() {
        super();
    }
    
    /**
     *  WindowStateChangeEventImpl from IEvent.
     *
     * @param event IEvent from the remote network
     */
    public WindowStateChangeEventImpl(IEvent event) {
        super( event);    
        // The remote event name carries the new state, mirroring what marshal writes.
        setNewWindowState(event.getEventName()); 
    }


    public String getNewWindowState() {
        return newWindowState;
    }

    public void setNewWindowState(String newWindowState) {
        this.newWindowState = newWindowState;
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
        // Appends the new state to the inherited description.
        return super.toString() + ", newWindowState = " + newWindowState;
    }

    /**
     * Determines if the subscription is a match in a type safe manner.
     *
     * @param sub The subscription to test.
     * @return True if the subscription matches this WindowStateChangeEvent.
     */
    public boolean match(Subscription sub) {
        if (sub instanceof PortletBasedSubscription) {
            PortletBasedSubscription pbs = (PortletBasedSubscription)sub;
            if (!pbs.matchesDefinitionLabel(getSourcePortletDefinition()))
                return false;
            if (!pbs.matchesInstanceLabel(getSourcePortletInstance()))
                return false;
            // A generic subscription needs a non-null descriptor starting with "on". The label
            // that getSubscriptionLabel derives from it for STATE_CHANGE must then equal the new
            // state. Other types compare the descriptor with the state directly. Either way
            // newWindowState must be set, or this throws.
            if (pbs.getEventType().equals(GenericEventType.getInstance())) {
                if (!pbs.getEventDescriptor().startsWith("on"))
                    return false;
                // the event has been transformed to general event, 
                // compare its new portal event type
                if (!newWindowState.equals (
                    PortalEventHandler.getSubscriptionLabel(
                        pbs.getEventDescriptor(),
                        PortalEventHandler.PortalEventType.STATE_CHANGE))) {
                    return false;
                }
            } else if (!newWindowState.equals(pbs.getEventDescriptor())) {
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
        // The new state goes out as the event name under the fixed "stateChange" type, with no
        // payload.
        to.setEventName(getNewWindowState());
        to.setEventType("stateChange");
        to.setSourceDefinitionLabel(getSourcePortletDefinition());
        to.setSourceInstanceLabel(getSourcePortletInstance());
    }

}
