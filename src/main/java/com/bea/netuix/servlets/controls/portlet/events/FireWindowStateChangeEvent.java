/*
 * Holds the target window state for a fire-event element and builds the
 * FireWindowStateChangeEventDecorator that applies that state to a portlet window.
 */
package com.bea.netuix.servlets.controls.portlet.events;

import com.bea.netuix.nf.UIControlData;

public class FireWindowStateChangeEvent  extends UIControlData implements FireEvent {

    private String newState;
    public String getNewState() {
        return newState;
    }
    public void setNewState(String newState) {
        this.newState = newState;
    }
    
    public FireEventDecorator createDecorator() {
        return new FireWindowStateChangeEventDecorator(this);
    }

}
