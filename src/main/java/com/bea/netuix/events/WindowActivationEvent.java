/*
 * Marker event type that adds no members beyond those of Event.
 */
package com.bea.netuix.events;

public interface WindowActivationEvent extends Event {
    // marker interface.
}
