package com.bea.netuix.events;

import java.io.Serializable;

/**
 * This interface represents a custom event.
 */
public interface CustomEvent extends Event {

    /**
     * The name of the custom event.
     */
    public String getName();

    /**
     * This method returns the payload for the custom event.
     */
    public Serializable getPayload();
}
