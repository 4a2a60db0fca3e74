/*
 * Base for events fired from a portlet. It holds the source portlet definition and instance
 * labels, which subclasses compare against subscriptions and copy to and from remote IEvent
 * objects.
 */
package com.bea.netuix.events.internal;

import com.bea.wsrp.model.markup.IEvent;

public abstract class PortletEventImpl
        extends EventInternal
{
    public PortletEventImpl() {
        super();
    }

    /**
     * Copies both source labels from the remote event; subclass constructors then read their own
     * name and payload.
     */
    protected PortletEventImpl(IEvent event) {
        this.setSourcePortletDefinition(event.getSourceDefinitionLabel());
        this.setSourcePortletInstance(event.getSourceInstanceLabel());
    }

    protected String sourcePortletDefinition;

    protected String sourcePortletInstance;

    /**
     * The id/label of the portlet that fired this event.
     */
    public String getSourcePortletDefinition() {
        return sourcePortletDefinition;
    }

    public void setSourcePortletDefinition(String id) {
        sourcePortletDefinition = id;
    }
    
    /**
     * The id/label of the portlet that fired this event.
     */
    public String getSourcePortletInstance() {
        return sourcePortletInstance;
    }

    public void setSourcePortletInstance(String id) {
        sourcePortletInstance = id;
    }

    // toString

    @Override
    public String toString() {
        // The description shows only the definition label; the instance label is left out.
        return "event: {" + this.getClass().getName() + "};  "
            + "sourcePortletDefinition = {" + sourcePortletDefinition + "}";
    }

}
