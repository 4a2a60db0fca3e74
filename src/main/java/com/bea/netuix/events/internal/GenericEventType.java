/*
 * Type tag for generic events, built once at class load and kept unique by its private
 * constructor.
 */
package com.bea.netuix.events.internal;

public class GenericEventType extends EventType {
    private static GenericEventType inst = new GenericEventType();

    public static GenericEventType getInstance() {
        return inst;
    }

    private GenericEventType() {
        super(GenericEventType.class);
    }

    @Override
    public String toString() {
        return "GenericEventType";
    }

}
