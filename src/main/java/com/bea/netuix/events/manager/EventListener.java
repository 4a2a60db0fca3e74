/*
 * Receives each queued event whose subscription matched, once per matching subscription.
 */
package com.bea.netuix.events.manager;

import com.bea.netuix.events.Event;

public interface EventListener {
    public void handleEvent(Event e);
}
