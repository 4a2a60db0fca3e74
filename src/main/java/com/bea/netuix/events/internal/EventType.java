/*
 * Base for event type tags. Equality and hash code depend only on the class passed to the
 * constructor, so any two tags built with the same class compare equal.
 */
package com.bea.netuix.events.internal;

public abstract class EventType {

    // the concrete event type class. Needed for equals() and hashCode()
    protected Class type;

    public EventType (Class type) {
        this.type = type;
    }

    public boolean isExternal() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof EventType) {
            return (type.equals(((EventType)o).type));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

}
