/*
 * Init event typed by the shared InitEventType. It has no name or payload, is not remotable, and
 * its match ignores the source labels.
 */
package com.bea.netuix.events.internal;

import com.bea.netuix.events.InitEvent;
import com.bea.netuix.events.manager.PortletBasedSubscription;
import com.bea.netuix.events.manager.Subscription;

public class InitEventImpl
        extends PortletEventImpl
        implements InitEvent
{
    public static EventType eType
            = InitEventType.getInstance();

    @Override
    public EventType getEventType() {
        return eType;
    }

    @Override
    public String toString() {
        return "InitEventImpl for " + super.toString();
    }

    @Override
    public boolean match(Subscription sub) {
        if (sub instanceof PortletBasedSubscription) {
            PortletBasedSubscription pbs = (PortletBasedSubscription) sub;
            // generic subscriptions only match when they subscribe to "onInit"
            if (pbs.getEventType().equals(GenericEventType.getInstance())
                && !"onInit".equals(pbs.getEventDescriptor())) {
                return false;
            }
            // Every portlet-based subscription that is not generic reaches this line. For example,
            // a faces subscription with any descriptor returns true.
            return true;
        } else {
            return false;
        }
    }
}
