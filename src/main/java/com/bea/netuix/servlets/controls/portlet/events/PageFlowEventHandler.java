package com.bea.netuix.servlets.controls.portlet.events;

import com.bea.netuix.events.internal.EventType;
import com.bea.netuix.events.internal.PageFlowEventType;

/**
 * Subscribes to page flow action events from the source portlets the handler names. The action
 * attribute gives the action to match; "*" matches every action.
 */
public class PageFlowEventHandler extends InterPortletEventHandler {

    /**
     * This is the action to match, or "*" for every action. It is null when unset.
     */
    private String action;

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public EventType getEventType() {
        // This marks the subscription as one for page flow events.
        return PageFlowEventType.getInstance();
    }

    /**
     * The action becomes the subscription's event descriptor.
     */
    @Override
    public String getSubscriptionLabel() {
        // This is null when no action was set.
        return action;
    }
}
