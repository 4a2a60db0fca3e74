/*
 * Applies a window state change when an event arrives, but only if canHandleEvent passes and the
 * parent's context allows state changes. In that case it clears the parent's cache, sets up the
 * state change from the held FireWindowStateChangeEvent, then fires the parent's events. Otherwise
 * it only logs that the event cannot run during render.
 */
package com.bea.netuix.servlets.controls.portlet.events;

import com.bea.netuix.events.Event;
import com.bea.netuix.logging.NetUIxLoggerFactory;

public class FireWindowStateChangeEventDecorator extends FireEventDecorator {

    FireWindowStateChangeEvent fireEvent;
    
    public FireWindowStateChangeEventDecorator(FireWindowStateChangeEvent fireEvent) {
        this.fireEvent = fireEvent;
    }
    
    public void handleEvent(Event e) {
        try {
            // Check if this decorator should handle events or not
            if(!canHandleEvent()) {
                return;
            }

            if (parent.getContext().isStateChangesAllowed()) {
                parent.invalidateCache();
                parent.setupStateChangeEvent(fireEvent.getNewState());
                parent.fireEvents();
            } else {
                NetUIxLoggerFactory.getLogger().eventCantBeCalledInRender(parent.getLabel());
            }
        } catch (Throwable th) {
            raiseThrowable(th);
        }
    }
    

}
