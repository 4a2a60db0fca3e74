package com.bea.wsrp.consumer.controls;

import com.bea.netuix.events.Event;
import com.bea.netuix.events.InitEvent;
import com.bea.netuix.events.manager.BatchedEventListener;
import com.bea.netuix.servlets.controls.portlet.events.FireEventDecorator;
import com.bea.wsrp.proxy.ProxyBase;

/**
 * A {@link FireEventDecorator} that provides an
 * implementation for batching events created by a portlet. This class handles the {@link Event} objects fired by the
 * portlet and batches them for handling later on.
 *
 */
public class ProxyPortletEventListenerDecorator
        extends FireEventDecorator
        implements BatchedEventListener
{
    /**
     * Handle the case where a single event is raised. We don't do anything in here except to build up a list
     * of events we want to dispatch.
     * @param event The event to be handled.
     */
    public void handleEvent( Event event )
    {
        // Events are batched only when the default version is preferred. Otherwise they are
        // dropped here.
        if (!ProxyBase.isDefaultVersionPreferred())
        {
            return;
        }

        // Init events are never batched.
        if (event instanceof InitEvent)
        {
            return;
        }
        if (!canHandleEvent())
        {
            return;
        }

        // Checked only when assertions are enabled. Otherwise a parent that is not a ProxyPortlet
        // fails the cast below with a ClassCastException.
        assert getParent() instanceof ProxyPortlet;

        ProxyPortlet proxyPortlet = (ProxyPortlet) getParent();
        proxyPortlet.getEventBatcher().addEvent(event);
    }


    /**
     * The call to handle the queued up events. We call the PortletEventBatcher
     * to dispatch the list of events as the payload to a single
     * handleEvents call to the attached service.
     */
    public void batchComplete()
    {
        // Any Throwable, including a failed assertion or cast, goes through raiseThrowable instead
        // of propagating.
        try
        {
            assert getParent() instanceof ProxyPortlet;

            ProxyPortlet proxyPortlet = (ProxyPortlet) getParent();
            proxyPortlet.getEventBatcher().dispatchBatch();
        }
        catch (Throwable th)
        {
            this.raiseThrowable(th);
        }

    }


}
