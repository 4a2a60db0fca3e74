package com.bea.netuix.servlets.controls.portlet.events;

import com.bea.netuix.events.internal.EventType;
import com.bea.netuix.events.internal.CustomEventType;

/**
 * Subscribes to custom events from the source portlets the handler names. The event
 * attribute gives the event name to match.
 */
public class CustomEventHandler extends InterPortletEventHandler {

    /**
     * This is the event name to match. It is only set here and is read back as the subscription
     * label.
     */
    private String event;

    public void setEvent(String event) {
        this.event = event;
    }

    @Override
    public EventType getEventType() {
        // This marks the subscription as one for custom events.
        return CustomEventType.getInstance();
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
