/*
 * Look-and-feel reinit event that extends EventInternal directly, so it has no source portlet
 * labels. It carries only an optional payload, can be rebuilt from a remote IEvent, and marshals
 * with the fixed name and type "laf_reinit".
 */
package com.bea.netuix.events.internal;

import com.bea.netuix.events.LookAndFeelReinitEvent;
import com.bea.netuix.events.manager.Subscription;
import com.bea.wsrp.model.markup.IEvent;

import java.io.Serializable;

public class LookAndFeelReinitEventImpl
        extends EventInternal
        implements LookAndFeelReinitEvent, IRemotableEvent
{
    private static EventType eType
        = LookAndFeelReinitEventType.getInstance();

    public LookAndFeelReinitEventImpl() {
        super();
    }

    /**
     * Only the payload is read from the remote event; its name, type and labels are ignored.
     */
    public LookAndFeelReinitEventImpl(IEvent event) {
        super();
        if (event.getEventPayload() != null) {
            this.setPayload(extractPayload(event));
        }
    }

    // Payload
    // --------------------------------------------------

    private Serializable payload;

    public Serializable getPayload() {
        return payload;
    }

    public void setPayload(Serializable payload) {
        this.payload = payload;
    }    
    // Misc
    @Override
    public EventType getEventType() {
        return eType;
    }

    @Override
    public String toString() {
        return super.toString() + "\npayload: " + payload;
    }
    
    @Override
    public boolean match(Subscription sub) {
        // Matching uses the subscription type alone, so any subscription whose type is a
        // LookAndFeelReinitEventType receives this event, whatever its descriptor.
        if (sub.getEventType() instanceof LookAndFeelReinitEventType) {
            return true;
        }
        return false;

    }


    public void marshal (IEvent to) {
        to.setEventName ("laf_reinit");
        to.setEventType ("laf_reinit");
        if (this.getPayload() != null) {
            marshalPayload(to, this.getPayload());
        }

    }

}
