package com.bea.netuix.servlets.controls;

import com.bea.netuix.nf.events.UIEventListener;

/**
 * Listener for events derived from AbstractEvent.
 *
 * @exclude
 */
@Deprecated
public interface AbstractEventListener extends UIEventListener
{
    /**
     * Receives the source object the manager was created with, together with the fired event.
     */
    public void handleEvent(Object sourceObject, AbstractEvent event);
}
