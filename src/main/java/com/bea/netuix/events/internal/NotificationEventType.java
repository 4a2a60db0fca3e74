package com.bea.netuix.events.internal;

/**
 * Event type of notification events. Notifications come from outside the request (an external
 * event generator fires them), so the type is external. Every instance equals every other, as
 * equality goes by the type class; the public constructor lets it be loaded by name.
 */
public class NotificationEventType extends EventType {

    public NotificationEventType() {
        // Passing this class rather than getClass() makes subclass instances equal to these too.
        super(NotificationEventType.class);
    }

    @Override
    public boolean isExternal() {
        return true;
    }

    @Override
    public String toString() {
        // The same text for every instance, in line with their equality.
        return "NotificationEventType";
    }
}
