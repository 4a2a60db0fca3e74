package com.bea.netuix.events;

/**
 * This event is fired when a user requests a window state change.
 */
public interface WindowStateChangeEvent extends Event {
    /**
     * Returns a String that represents the new state request, maximize, minimize, normal
     */
    public String getNewWindowState();
}
