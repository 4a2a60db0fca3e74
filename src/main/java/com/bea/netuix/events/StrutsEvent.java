package com.bea.netuix.events;

/**
 * This interface represents an action event.
 */
public interface StrutsEvent extends Event {

    /**
     * The action to call on the action servlet.
     */
    public String getAction();
}
