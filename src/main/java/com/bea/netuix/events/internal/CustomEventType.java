/*
 * Type tag for custom events. Its one instance is built at class load, and the private constructor
 * blocks any others.
 */
package com.bea.netuix.events.internal;

public class CustomEventType extends EventType {

    private static CustomEventType inst = new CustomEventType();

    public static CustomEventType getInstance() {
        return inst;
    }

    private CustomEventType() {
        super(CustomEventType.class);
    }

	@Override
    public String toString() {
        return "CustomEventType";
    }

}
