package com.bea.netuix.events.internal;

/**
 * Type safe enumeration for window deactivation events.
 */
public class WindowDeactivationEventType extends EventType {

    /**
     * The private constructor keeps this the only instance, so getInstance always returns the same
     * object and equals comparisons on it hold.
     */
    private static WindowDeactivationEventType inst = new WindowDeactivationEventType();

    /**
     * Get an instance of type.
     * @return An instance of WindowDeactivationEventType.
     */
    public static WindowDeactivationEventType getInstance() {
        return inst;
    }

    /**
     * Does not allow instantiation.
     */
    private WindowDeactivationEventType() {
        super(WindowDeactivationEventType.class);
    }

    public String toString() {
        return "WindowDeactivationEventType";
    }

}
