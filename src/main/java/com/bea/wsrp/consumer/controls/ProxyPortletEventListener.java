package com.bea.wsrp.consumer.controls;

import com.bea.netuix.nf.UIControlData;
import com.bea.netuix.servlets.controls.portlet.events.FireEvent;
import com.bea.netuix.servlets.controls.portlet.events.FireEventDecorator;

/**
 * The ProxyPortletEventListener wrapper around the {@link FireEvent} implementation so that as an architected
 * child of {@link ProxyPortlet}, we can add event capture to every proxy portlet that is created.
 *
 */
public class ProxyPortletEventListener
        extends UIControlData
        implements FireEvent
{

    /**
     * Each call returns a new decorator, and the event batching happens in that decorator.
     */
    public FireEventDecorator createDecorator()
    {
        return new ProxyPortletEventListenerDecorator();
    }

}
