/*
 * Portlet-sourced faces event identified by an event name and typed by the shared FacesEventType.
 * It can be rebuilt from a remote IEvent by copying the source labels and the name, and marshal
 * writes them back with type "faces"; no payload is carried in either direction. match accepts
 * only portlet-based subscriptions whose labels agree and whose descriptor is "*" or the exact
 * event name.
 */
package com.bea.netuix.events.internal;

import com.bea.netuix.events.FacesEvent;
import com.bea.netuix.events.manager.PortletBasedSubscription;
import com.bea.netuix.events.manager.Subscription;
import com.bea.wsrp.model.markup.IEvent;

public class FacesEventImpl
        extends PortletEventImpl
        implements FacesEvent, IRemotableEvent
{
    @Override
    public EventType getEventType() {
        return eType;
    }

    private static EventType eType
            = FacesEventType.getInstance();

    public FacesEventImpl() {
        super();
    }

    public FacesEventImpl(IEvent event) {
        super(event);
        this.setEventName(event.getEventName());
    }

    // Event name
    // --------------------------------------------------

    String eventName;

    public String getEventName() {
        return eventName;
    }

    /**
     * Because this setter is final it cannot be overridden, so the call from the IEvent
     * constructor always runs this body.
     */
    public final void setEventName(String name) {
        this.eventName = name;
    }


    // Misc
    // --------------------------------------------------
    @Override
    public boolean match(Subscription sub) {

        if (sub instanceof PortletBasedSubscription) {
            PortletBasedSubscription pbs = (PortletBasedSubscription) sub;
            if (!pbs.matchesDefinitionLabel(getSourcePortletDefinition())) {
                return false;
            }
            if (!pbs.matchesInstanceLabel(getSourcePortletInstance())) {
                return false;
            }
            // "*" matches every event name
            if ("*".equals(pbs.getEventDescriptor())) {
                return true;
            }
            // This line is reached only for descriptors other than the wildcard, so eventName must
            // be set here. For example, descriptor "submit" matches only eventName "submit".
            if (!eventName.equals(pbs.getEventDescriptor())) {
                return false;
            }
            return true;

        } else {
            return false;
        }

    }

    public void marshal (IEvent to) {
        to.setEventName(this.getEventName());
        to.setEventType("faces");
        to.setSourceDefinitionLabel(this.getSourcePortletDefinition());
        to.setSourceInstanceLabel(this.getSourcePortletInstance());
    }

}
