package com.bea.netuix.events.internal;

/**
 * Type safe enumeration for window state change events.
 */
public class WindowStateChangeEventType extends EventType {

    /**
     * The private constructor keeps this the only instance, so getInstance always returns the same
     * object and equals comparisons on it hold.
     */
    private static WindowStateChangeEventType inst = new WindowStateChangeEventType();

    /**
     * Getet the instance of this type safe enum.
     *
     * @return the instance of the type.
     */
    public static WindowStateChangeEventType getInstance() {
        return inst;
    }

    /**
     * Does not allow instantiation.
     */
    private WindowStateChangeEventType() {
        super(WindowStateChangeEventType.class);
    }

    public String toString() {
        return "WindowStateChangeEventType";
    }

}
