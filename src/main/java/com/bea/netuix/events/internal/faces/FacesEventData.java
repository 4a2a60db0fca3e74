package com.bea.netuix.events.internal.faces;

import com.bea.netuix.nf.UIControlData;

/**
 * One child of a FacesEventsData: the event name to raise for a Faces view, given as a faces
 * URL (for example "/pages/home.faces") or "*" for every view.
 */
public class FacesEventData extends UIControlData {

    /**
     * Faces URL of the view, e.g. "/pages/home.faces", or "*"; null until set.
     */
    private String action;

    /**
     * Name of the event raised for a matching view; null until set.
     */
    private String eventName;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }
}
