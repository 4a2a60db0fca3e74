package com.bea.netuix.events;

import java.io.Serializable;

/**
 * This interface represents a generic event.
 */
public interface GenericEvent extends Event {

    /**
     * The name of the generic event.
     */
    public String getName();

    /**
     * This method returns the payload for the generic event.
     */
    public Serializable getPayload();
}
