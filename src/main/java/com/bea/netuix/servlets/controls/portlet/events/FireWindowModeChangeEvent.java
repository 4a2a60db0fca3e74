/*
 * Holds the target window mode for a fire-event element and builds the
 * FireWindowModeChangeEventDecorator that applies that mode to a portlet window.
 */
package com.bea.netuix.servlets.controls.portlet.events;

import com.bea.netuix.nf.UIControlData;

public class FireWindowModeChangeEvent  extends UIControlData implements FireEvent {

    private String newMode;
    public String getNewMode() {
        return newMode;
    }
    public void setNewMode(String newMode) {
        this.newMode = newMode;
    }
    
    public FireEventDecorator createDecorator() {
        return new FireWindowModeChangeEventDecorator(this);
    }

}
