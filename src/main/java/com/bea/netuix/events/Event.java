package com.bea.netuix.events;

/**
 * Marks the objects fired through the EventManager and handed to event listeners.
 */
public interface Event {
}
