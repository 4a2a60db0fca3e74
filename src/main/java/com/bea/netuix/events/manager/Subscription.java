package com.bea.netuix.events.manager;

import com.bea.netuix.events.internal.EventType;

/**
 * A Subscription is what EventListener uses to subscribe to 
 * Events.
 * The minimum information here is the event type of the subscription.
 */
public class Subscription {

    /**
     * This is the key EventManager files the subscription under, and there is no setter, so it is
     * fixed at construction.
     */
    private EventType eventType;

    public Subscription(EventType eventType) {
        this.eventType = eventType;
    }

    public EventType getEventType() {
        return eventType;
    }
}
