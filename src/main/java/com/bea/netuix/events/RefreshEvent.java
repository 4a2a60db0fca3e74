package com.bea.netuix.events;

/**
 * Refresh event
 */
public interface RefreshEvent extends Event {
    // marker interface.
}
