package com.bea.netuix.servlets.controls.portlet.events;

import com.bea.netuix.events.internal.EventType;
import com.bea.netuix.events.internal.FacesEventType;

/**
 * Subscribes to Faces events from the source portlets the handler names. The event
 * attribute gives the event name to match; "*" matches every event.
 */
public class FacesEventHandler extends InterPortletEventHandler {

    /**
     * This is the event name to match, or "*" for every event. It is null when unset.
     */
    private String event;

    public void setEvent(String event) {
        this.event = event;
    }

    @Override
    public EventType getEventType() {
        // This marks the subscription as one for Faces events.
        return FacesEventType.getInstance();
    }

    /**
     * The event becomes the subscription's event descriptor.
     */
    @Override
    public String getSubscriptionLabel() {
        // This is null when no event was set.
        return event;
    }
}
