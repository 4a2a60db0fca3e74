/*
 * Portlet-sourced generic event with a name and an optional Serializable payload, typed by the
 * shared GenericEventType. It is built either empty or from a remote IEvent, taking the source
 * labels, the name and any payload, and marshal writes those same fields back with type "generic".
 * match requires a portlet-based subscription whose labels agree and whose descriptor equals the
 * name.
 */
package com.bea.netuix.events.internal;

import com.bea.netuix.events.GenericEvent;
import com.bea.netuix.events.manager.PortletBasedSubscription;
import com.bea.netuix.events.manager.Subscription;
import com.bea.wsrp.model.markup.IEvent;

import java.io.Serializable;

public class GenericEventImpl
        extends PortletEventImpl
        implements GenericEvent, IRemotableEvent
{
    @Override
    public EventType getEventType() {
        return eType;
    }

    private static EventType eType
            = GenericEventType.getInstance();

    public GenericEventImpl() {
        super();
    }

    /**
     * The payload stays null when the remote event has none, because extraction runs only on a
     * non-null payload.
     */
    public GenericEventImpl(IEvent event) {
        super(event);
        this.setName(event.getEventName());
        if (event.getEventPayload() != null) {
            this.setPayload(extractPayload(event));
        }
    }

    // Event name
    // --------------------------------------------------

    String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    // Misc
    // --------------------------------------------------
   @Override
   public String toString() {
       // Appends the name to the base description; the payload is not included.
       return super.toString() + "\nname: " + name;
   }

    // Payload
    // --------------------------------------------------

    Serializable payload;

    public Serializable getPayload() {
        return payload;
    }

    public void setPayload(Serializable payload) {
        this.payload = payload;
    }

    @Override
    public boolean match(Subscription sub) {
        if (sub instanceof PortletBasedSubscription) {
            PortletBasedSubscription pbs = (PortletBasedSubscription)sub;
            if (!pbs.matchesDefinitionLabel(getSourcePortletDefinition())) {
                return false;
            }
            if (!pbs.matchesInstanceLabel(getSourcePortletInstance())) {
                return false;
            }
            // The comparison is exact and has no "*" wildcard, unlike faces and page flow events,
            // so the name must be set before matching.
            if (!name.equals(pbs.getEventDescriptor())) {
                return false;
            }
            return true;
        } else {
            return false;                    
        }

    }

    public void marshal (IEvent to) {
        to.setEventName(this.getName());
        to.setEventType("generic");
        to.setSourceDefinitionLabel(this.getSourcePortletDefinition());
        to.setSourceInstanceLabel(this.getSourcePortletInstance());
        // Only a non-null payload is marshalled, so a null payload writes nothing to the IEvent
        // payload.
        if (this.getPayload() != null) {
            marshalPayload(to, this.getPayload());
        }
    }


}
