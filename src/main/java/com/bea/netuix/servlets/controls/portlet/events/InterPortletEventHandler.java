package com.bea.netuix.servlets.controls.portlet.events;

import com.bea.netuix.events.internal.EventType;
import com.bea.netuix.events.manager.PortletBasedSubscription;
import com.bea.netuix.nf.UIControlData;

import java.util.Iterator;

/**
 * Sub class of EventHandler that determines the sources whose events
 * should be subscribed to.
 */
abstract public class InterPortletEventHandler extends EventHandler {

    /**
     * Creates an InterPortletEventHandler 
     */
    public InterPortletEventHandler() {
        super();
    }

    /*
     * simple bean access methods for data captured by netui
     * 
     */
    private String sourceDefinitionLabels;
    /**
     * Compared against "any" and "this" in getSubscription. Any other value, including null, means
     * only the listed definition labels apply.
     */
    private String sourceDefinitionWildcard;
    
    /**
     * When true, the definition wildcard and label list are ignored and the subscription is tied
     * to this exact instance.
     */
    private boolean fromSelfInstanceOnly;

    public String getSourceDefinitionLabels() {
        return sourceDefinitionLabels;
    }

    public void setSourceDefinitionLabels(String sourceDefinitionLabels) {
        this.sourceDefinitionLabels = sourceDefinitionLabels;
    }

    public String getSourceDefinitionWildcard() {
        return sourceDefinitionWildcard;
    }

    public void setSourceDefinitionWildcard(String sourceDefinitionWildcard) {
        this.sourceDefinitionWildcard = sourceDefinitionWildcard;
    }

    public boolean isFromSelfInstanceOnly() {
        return fromSelfInstanceOnly;
    }

    public void setFromSelfInstanceOnly(boolean fromSelfInstanceOnly) {
        this.fromSelfInstanceOnly = fromSelfInstanceOnly;
    }

    /**
     * Implemented by sub classes to control creation of Subscription
     */
    public abstract EventType getEventType();

    /**
     * Creates a PortletBasedSubcription based on the definition label, instance label,
     * eventType and wildcard of a portal event.
     * 
     * The instance label is only added if isFromSelfInstanceOnly is true.
     * Otherwise, the definition label list and wildcard are used.
     * Event filter children may add further instance labels.
     * 
     * @param definitionLabel
     *            the parent definition label
     * @param instanceLabel
     *            the parent instance label
     * @return Subscription, or null if a filter allows no source instance
     */
    @Override
    public PortletBasedSubscription getSubscription(String definitionLabel,
            String instanceLabel) {
        PortletBasedSubscription sub = new PortletBasedSubscription(
                getEventType());
        sub.setEventLabel(getEventLabel());
        sub.setEventDescriptor(getSubscriptionLabel());
        if (isFromSelfInstanceOnly()) {
            // If we are only listening to ourselves, add the definitionLabel
            sub.addSourceDefininitionLabel(definitionLabel);
            
            // If we are only listening to ourselves, add the instance Label to constrain further
            sub.addSourceInstanceLabel(instanceLabel);
        } else {
            // Look to the list
            if (!"any".equals(getSourceDefinitionWildcard())) {
                // Reached only when the wildcard is not "any", which adds no definition labels at
                // all. With "this", our own definition label is added and the listed labels are
                // still added after it.
                if ("this".equals(getSourceDefinitionWildcard())) {
                    // If we are only listening to our own definition, add the
                    // definitionLabel
                    sub.addSourceDefininitionLabel(definitionLabel);
                }

                if (getSourceDefinitionLabels() != null
                        && getSourceDefinitionLabels().length() > 0) {
                    // parse out the DefintionLabels into the subscription
                    String[] definitionLabels = parseLabelsList(getSourceDefinitionLabels());
                    for (int i = 0; i < definitionLabels.length; i++) {
                        sub.addSourceDefininitionLabel(definitionLabels[i]);
                    }
                }
            }
        }

        // sub is now ready to use, but we have to see if we have to override anything
        // ifFilterable, pull data out of the children (if any)
        if (isFilterable()) {

            // Only EventFilter children count; other children are skipped. Filter instance labels
            // are added even in the self-instance case.
            Iterator<UIControlData> itor = getChildrenIterator();
            while (itor.hasNext()) {
                UIControlData child = itor.next();
                if (child instanceof EventFilter) {
                    EventFilter filter = (EventFilter)child;
                    // A single "none" filter makes the whole handler yield no subscription,
                    // whatever earlier or later filters hold.
                    if ("none".equals(filter.getSourceInstanceWildcard())) {
                        // fail fast if nothing is true
                        return null;
                    }
                    // An "any" wildcard or an empty label list adds no instance constraint.
                    if (!"any".equals(filter.getSourceInstanceWildcard()) &&
                            filter.getSourceInstanceLabels() != null && filter.getSourceInstanceLabels().length() > 0	) {
                        String [] instanceLabels = parseLabelsList(filter.getSourceInstanceLabels());
                        for (int i = 0; i < instanceLabels.length; i++) {
                            sub.addSourceInstanceLabel(instanceLabels[i]);
                        }
                    }
                }
            }
        }

        return sub;
    }

}
