package com.bea.netuix.events.internal;

/**
 * Type safe enumeration for window activation events.
 */
public class WindowActivationEventType extends EventType {

    /**
     * The private constructor keeps this the only instance, so getInstance always returns the same
     * object and equals comparisons on it hold.
     */
    private static WindowActivationEventType inst = new WindowActivationEventType();

    /**
     *
     * @return An instance of the WindowActivationEventType.
     */
    public static WindowActivationEventType getInstance() {
        return inst;
    }

    /**
     * Does not allow instantiation.
     */
    private WindowActivationEventType() {
        super(WindowActivationEventType.class);
    }

    public String toString() {
        return "WindowActivationEventType";
    }

}
