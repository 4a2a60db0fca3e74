/*
 * Type tag for faces events, created once at class load; the private constructor prevents further
 * instances.
 */
package com.bea.netuix.events.internal;

public class FacesEventType extends EventType {

    private static FacesEventType inst = new FacesEventType();

    public static FacesEventType getInstance() {
        return inst;
    }

    private FacesEventType() {
        super(FacesEventType.class);
    }

	@Override
    public String toString() {
        return "FacesEventType";
    }

}
