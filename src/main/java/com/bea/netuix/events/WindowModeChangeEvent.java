package com.bea.netuix.events;

/**
 * This event is fired when a user requests a window mode change.
 */
public interface WindowModeChangeEvent extends Event {

    /**
     * The window mode the user asked to switch to.
     */
    public String getNewWindowMode();

}
