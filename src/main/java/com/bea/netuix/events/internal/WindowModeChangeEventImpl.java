package com.bea.netuix.events.internal;

import com.bea.netuix.events.WindowModeChangeEvent;
import com.bea.netuix.events.manager.PortletBasedSubscription;
import com.bea.netuix.events.manager.Subscription;
import com.bea.netuix.servlets.controls.portlet.events.PortalEventHandler;
import com.bea.wsrp.model.markup.IEvent;

/**
 * Implementation of the WindowModeChangeEvent.
 */
public class WindowModeChangeEventImpl extends PortletEventImpl implements
    WindowModeChangeEvent, IRemotableEvent {

    public static EventType eType =  WindowModeChangeEventType.getInstance();

    /**
     * The new mode name. It travels as the event name when the event crosses to or from an IEvent.
     */
    String newWindowMode;

    /**
     * Default constructor.
     */
    public WindowModeChangeEventImpl() {
        super();
    }
    
    /**
     *  WindowModeChangeEventImpl from IEvent.
     *
     * @param event IEvent from the remote network
     */
    public WindowModeChangeEventImpl(IEvent event) {
        super( event);
        // The remote event name carries the new mode, mirroring what marshal writes.
        setNewWindowMode(event.getEventName()); 
    }

    public String getNewWindowMode() {
        return newWindowMode;
    }

    public void setNewWindowMode(String newWindowMode) {
        this.newWindowMode = newWindowMode;
    }

    /**
     * Wraps event type handling.
     * @return the event type.
     */
    public EventType getEventType() {
        return eType;
    }

    /**
     * Determines if the subscription is a match in a type safe manner.
     *
     * @param sub The subscription to test.
     * @return True if the subscription matches this WindowModeChangeEvent.
     */
    public boolean match(Subscription sub) {
        if (sub instanceof PortletBasedSubscription) {
            PortletBasedSubscription pbs = (PortletBasedSubscription)sub;
            if (!pbs.matchesDefinitionLabel(getSourcePortletDefinition()))
                return false;
            if (!pbs.matchesInstanceLabel(getSourcePortletInstance()))
                return false;
            // A generic subscription needs a non-null descriptor starting with "on". The label
            // that getSubscriptionLabel derives from it for MODE_CHANGE must then equal the new
            // mode. Other types compare the descriptor with the mode directly. Either way
            // newWindowMode must be set, or this throws.
            if (pbs.getEventType().equals(GenericEventType.getInstance())) {
                if (!pbs.getEventDescriptor().startsWith("on"))
                    return false;
                // the event has been transformed to general event, 
                // compare its new portal event type
                if (!newWindowMode.equals (
                    PortalEventHandler.getSubscriptionLabel(
                    pbs.getEventDescriptor(),
                    PortalEventHandler.PortalEventType.MODE_CHANGE)))
                    return false;
            } else if (!newWindowMode.equals(pbs.getEventDescriptor()))
                return false;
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
        // The new mode goes out as the event name under the fixed "modeChange" type.
        to.setEventName(getNewWindowMode());
        to.setEventType("modeChange");
        to.setSourceDefinitionLabel(getSourcePortletDefinition());
        to.setSourceInstanceLabel(getSourcePortletInstance());
    }


}
