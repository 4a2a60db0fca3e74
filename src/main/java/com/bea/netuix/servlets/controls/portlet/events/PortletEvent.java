package com.bea.netuix.servlets.controls.portlet.events;

import com.bea.netuix.servlets.controls.AbstractEvent;
import com.bea.netuix.servlets.controls.BackingContext;

/**
 * An event thrown by PortletWindows carrying an optional payload.
 * 
 * THIS CLASS IS DEPRECATED.
 */
@Deprecated
public class PortletEvent extends AbstractEvent {

    /**
     * Every PortletEvent shares this key, so managers and global listeners registered here all
     * belong to one event class.
     */
    private static final Class KEY = PortletEvent.class;
    private Object payload;

    /**
     * Default Constructor
     */
    public PortletEvent() {
        super();
    }

    public PortletEvent(Object payload) {
        super();
        this.payload = payload;
    }

    /**
     * Returns the payload, or null if one wasn't provided.
     */
    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    /**
     * Gets the event manager for this type of event.
     */
    public static AbstractEvent.Manager getEventManager(Object sourceObject,
            BackingContext backingContext) {

        return getEventManager(sourceObject, backingContext, KEY);
    }

    public static void addGlobalListener(BackingContext backingContext,
            PortletEventListener listener) {

        addGlobalListener(backingContext, listener, KEY);
    }

    public static void removeGlobalListener(BackingContext backingContext,
            PortletEventListener listener) {

        removeGlobalListener(backingContext, listener, KEY);
    }

    @Override
    public String toString() {
        // A missing payload prints as "null".
        return "Portlet Event: [" + payload + "]";
    }
}
