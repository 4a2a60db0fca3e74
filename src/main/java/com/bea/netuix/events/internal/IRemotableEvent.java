package com.bea.netuix.events.internal;

import com.bea.wsrp.model.markup.IEvent;

/**
 * Events that implement IRemotableEvent are exportable through WSRP remoting
 */
public interface IRemotableEvent {
    /**
     * Copies this event's name, type, source labels and any payload onto the outgoing WSRP event.
     */
    public void marshal(IEvent to);

}
