package com.bea.netuix.events;

/**
 * This interface represents an init event.
 */
public interface InitEvent extends Event {
    // there are no extra methods on this interface
}
