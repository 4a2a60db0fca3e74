/*
 * Portlet-sourced page flow event that names an action and may hold a Struts ActionForm as output;
 * it is typed by the shared PageFlowEventType. When built from a remote IEvent, it takes the event
 * name as the action and keeps the payload only if that payload is an ActionForm. marshal writes
 * the action as the event name with type "pageflow" and sends any output form as the payload.
 * match accepts portlet-based subscriptions whose labels agree and whose descriptor is "*" or the
 * exact action.
 */
package com.bea.netuix.events.internal;

import com.bea.netuix.events.PageFlowEvent;
import com.bea.netuix.events.manager.PortletBasedSubscription;
import com.bea.netuix.events.manager.Subscription;
import com.bea.wsrp.model.markup.IEvent;

import java.io.Serializable;

import org.apache.struts.action.ActionForm;

/**
 * PageFlow Action.
 */
public class PageFlowEventImpl
        extends PortletEventImpl
        implements PageFlowEvent, IRemotableEvent
{
    @Override
    public EventType getEventType() {
        return eType;
    }

    private static EventType eType
        = PageFlowEventType.getInstance();

    public PageFlowEventImpl() {
        super();
    }

    public PageFlowEventImpl(IEvent event) {
        super(event);
        this.setAction(event.getEventName());
        if (event.getEventPayload() != null) {

            Serializable payload = extractPayload(event);
            // Payloads of any other type are dropped and outputForm stays null; for example, a
            // String payload yields no form.
            if (payload instanceof ActionForm) {
                this.setOutputForm((ActionForm)payload);
            }
        }
    }

    // Event name
    // --------------------------------------------------

    String action;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    // Misc
    // --------------------------------------------------

    ActionForm outputForm;

    public ActionForm getOutputForm() {
        return outputForm;
    }

    public void setOutputForm(ActionForm outputForm) {
        this.outputForm = outputForm;
    }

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
            // "*" matches every action
            if ("*".equals(pbs.getEventDescriptor())) {
                return true;
            }
            // Descriptors other than the wildcard need the action to be set. For example,
            // "checkout" matches only action "checkout".
            if (!action.equals(pbs.getEventDescriptor())) {
                return false;
            }
            return true;

        } else {
            return false;
        }

    }

    public void marshal (IEvent to) {
        to.setEventName(this.getAction());
        to.setEventType("pageflow");
        to.setSourceDefinitionLabel(this.getSourcePortletDefinition());
        to.setSourceInstanceLabel(this.getSourcePortletInstance());
        // When there is no output form, no payload is written to the IEvent.
        if (this.getOutputForm() != null) {
            marshalPayload(to, this.getOutputForm());
        }
    }

}
