package com.bea.netuix.servlets.controls.window.events;

import com.bea.netuix.nf.events.UIEventListener;

/**
 * A listener for window state change events.
 *
 */
public interface StateChangeListener extends UIEventListener {

    /**
     * Notifies the listener that a state change event occurred on the Window
     * with the specified source object. 
     *
     * @param sourceObject the source of the event.
     * @param event the window state change event.
     */
    public void handleEvent(Object sourceObject, StateChangeEvent event);
}
