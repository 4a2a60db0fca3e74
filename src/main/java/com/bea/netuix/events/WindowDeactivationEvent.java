/*
 * Marker event type that adds no members beyond those of Event.
 */
package com.bea.netuix.events;

public interface WindowDeactivationEvent extends Event {
    // marker interface
}
