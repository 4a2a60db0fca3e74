package com.bea.netuix.events.internal;

/**
 * Type safe enumeration for refresh events.
 */
public class RefreshEventType extends EventType {

    /**
     * The private constructor keeps this the only instance, so getInstance always returns the same
     * object.
     */
    private static RefreshEventType inst = new RefreshEventType();

    /**
     *
     * @return An instance of RefreshEventType.
     */
    public static RefreshEventType getInstance() {
        return inst;
    }

    /**
     * Does not allow instantiation.
     */
    private RefreshEventType() {
        super(RefreshEventType.class);
    }

    public String toString() {
        return "RefreshEventType";
    }

}
