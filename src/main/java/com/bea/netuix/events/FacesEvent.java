package com.bea.netuix.events;

/**
 * This interface represents a faces event.
 */
public interface FacesEvent extends Event {

    /**
     * The name of this faces event.
     */
    public String getEventName();
}
