package com.bea.netuix.events.internal;

/**
 * Type safe enumeration for window mode change events.
 */
public class WindowModeChangeEventType extends EventType {

    /**
     * The private constructor keeps this the only instance, so getInstance always returns the same
     * object and equals comparisons on it hold.
     */
    private static WindowModeChangeEventType inst = new WindowModeChangeEventType();

    /**
     * Getet the instance of this type safe enum.
     *
     * @return the instance of the type.
     */
    public static WindowModeChangeEventType getInstance() {
        return inst;
    }

    /**
     * Does not allow instatiation.
     */
    private WindowModeChangeEventType() {
        super(WindowModeChangeEventType.class);
    }

    public String toString() {
        return "WindowModeChangeEventType";
    }

}
