package com.bea.netuix.events.internal;

/**
 * Type safe enumeration for struts events.
 */
public class StrutsEventType extends EventType {

    /**
     * The private constructor keeps this the only instance, so getInstance always returns the same
     * object.
     */
    private static StrutsEventType inst = new StrutsEventType();

    /**
     *
     * @return The instance of this type safe enumerated type.
     */
    public static StrutsEventType getInstance() {
        return inst;
    }

    /**
     * Does not allow instantiation.
     */
    private StrutsEventType() {
        super(StrutsEventType.class);
    }

    public String toString() {
        return "StrutsEventType";
    }

}
