/*
 * Collects events raised for one ProxyPortlet and sends them together in a single handleEvents
 * request to the remote producer. Callers add events with addEvent, then call dispatchBatch. That
 * method copies the portlet's handle, state, mode, window state, session, timeouts, navigational
 * state and optional URL templates into a request context, then invokes the markup service and
 * hands the response back to the portlet. An invalid cookie or invalid session fault is retried
 * through a matching recovery path. Any failure that remains is recorded on the portlet rather
 * than thrown.
 */
package com.bea.wsrp.consumer.controls;

import com.bea.netuix.events.Event;
import com.bea.p13n.util.debug.Debug;
import com.bea.wsrp.config.ProducerInfo;
import com.bea.wsrp.consumer.markup.HandleEventsRequestContext;
import com.bea.wsrp.consumer.markup.HandleEventsResponseContext;
import com.bea.wsrp.consumer.markup.MarkupServicesFacade;
import com.bea.wsrp.faults.InvalidCookieException;
import com.bea.wsrp.faults.InvalidSessionException;
import com.bea.wsrp.model.IPortletContext;
import com.bea.wsrp.model.markup.UrlTemplates;
import com.bea.wsrp.util.WsrpConstantUtils;

import java.util.ArrayList;

/**
 * PortletEventBatcher is responsible for the binding together multiple portlet events
 * into a single call to the handleEvents operation.
 */
public class PortletEventBatcher
{
    private final static Debug debug = Debug.getInstance(PortletEventBatcher.class);    
    
    /**
     * Holds events in the order added; this same list object is handed to the request context in
     * dispatchBatch.
     */
    ArrayList<Event> events;
    ProxyPortlet proxyPortlet = null;    

    /**
    * Creates a new PortletEventBatcher associated with the provided
    * <CODE>proxyPortlet</CODE>.
    * @param proxyPortlet the ProxyPortlet that will dispatch the batch of
    *    events when <CODE>dispatchBatch()</CODE> is called.
    */    
    public PortletEventBatcher(ProxyPortlet proxyPortlet)
    {
        this.proxyPortlet = proxyPortlet;
        this.events = new ArrayList<Event>();
    }

    /**
     * Adds an event to our internal list of events.
     * @param e the portlet event to be batched.
     */
    public void addEvent(Event e)
    {
        events.add(e);
    }

    /**
     * Packages the inner events into a call to <CODE>handleEvents()</CODE>
     * and dispatches it to the proxyPortlet.
     */
    public void dispatchBatch()
    {
        //If there's nothing there, just return:
        if (events.size() == 0)
        {
            // With no events there is no remote call, and the portlet's cache is left untouched.
            return;
        }

        // The cache is invalidated before any remote call, so it is cleared even when the call
        // later fails.
        proxyPortlet.invalidateCache();

        // Mode and window state names are converted to their namespaced forms before being placed
        // in the request.
        String windowMode = WsrpConstantUtils.getNamespacedModeName(proxyPortlet.getWindowMode().getName());
        String windowState = WsrpConstantUtils.getNamespacedWindowStateName(proxyPortlet.getWindowState().getName());

        ProducerInfo producerInfo = proxyPortlet.getProducerInfo();             

        //Now package up the info.
        HandleEventsRequestContext requestContext = new HandleEventsRequestContext(proxyPortlet.getHttpServletRequest(),
            proxyPortlet.getHttpServletResponse(), proxyPortlet.getServletContext());

        // The portlet context is owned by the request context, so setting the handle and state on
        // it fills in the request. The same object is later passed to handleUpdateResponse.
        IPortletContext portletContext = requestContext.getPortletContext();
        portletContext.setPortletHandle(proxyPortlet.getPortletHandle());
        portletContext.setPortletState(proxyPortlet.getPortletState());
        requestContext.setPortletDefinitionLabel(proxyPortlet.getDefinitionLabel());
        requestContext.setPortletInstanceLabel(proxyPortlet.getInstanceLabel());
        requestContext.setPortletStateChange( proxyPortlet.getPortletStateChange() );
        requestContext.setMode(windowMode);
        requestContext.setWindowState(windowState);
        requestContext.setSessionID(proxyPortlet.getConsumerSessionId());

        // determine if templates are to be sent with the request
        final boolean sendTemplates = proxyPortlet.shouldSendTemplates();

        // Templates are built only when the portlet asks for them; otherwise no templates are set
        // on the request.
        if( sendTemplates )
        {
            UrlTemplates templates = TemplatesFactory.createTemplates(proxyPortlet.getHttpServletRequest(), proxyPortlet.getHttpServletResponse(),
                proxyPortlet.getServletContext(), proxyPortlet.getInstanceLabel());

            requestContext.setTemplates(templates);
        }
        requestContext.setUrlTemplateProcessingOn(proxyPortlet.isDoesUrlTemplateProcessing());
        requestContext.setUserContextStoredInSession(proxyPortlet.isUserContextStoredInSession());
        requestContext.setProducerInfo(producerInfo);

        requestContext.setConnectionEstablishmentTimeoutMSecs(
                proxyPortlet.getConnectionEstablishmentTimeoutMSecs());
        requestContext.setConnectionTimeoutMSecs(
                proxyPortlet.getConnectionTimeoutMSecs());
        requestContext.setGroupId(proxyPortlet.getGroupId());
        requestContext.setEvents(events);
        requestContext.setRequiredUserPropertiesControlData(proxyPortlet.getRequiredUserProperties());

        // get the nav and public nav info
        requestContext.setNavigationalState(proxyPortlet.getNavigationalState());
        requestContext.setPublicNavigationalState(proxyPortlet.getPublicNavigationalState());
        // pass on the client's user agent and request verb
        requestContext.setUserAgent( proxyPortlet.getHttpServletRequest().getHeader( "User-Agent" ) );
        requestContext.setRequestVerb( proxyPortlet.getHttpServletRequest().getMethod() );

        //And fire them off:
        try
        {
            HandleEventsResponseContext responseContext = invokeHandleEvents(requestContext);
            proxyPortlet.handleUpdateResponse(requestContext.getPortletContext(), responseContext);
        }
        catch (Throwable t)
        {
            // Because this catches Throwable, any fault, including those from the recovery paths
            // and from handleUpdateResponse, is stored on the portlet instead of reaching the
            // event framework.
            proxyPortlet.setFailure(t);
        }
    }

    private HandleEventsResponseContext invokeHandleEvents(HandleEventsRequestContext requestContext)
            throws Throwable
    {
        HandleEventsResponseContext responseContext = null;
        try
        {
            // An invalid-cookie fault leads to one retry through handleInvalidCookie, and an
            // invalid-session fault leads to a session retry with templates forced. Every other
            // exception propagates to dispatchBatch.
            responseContext = MarkupServicesFacade.invoke(requestContext);
        }
        catch(InvalidCookieException ice)
        {
            debug.out(ice);
            responseContext = handleInvalidCookie(requestContext);
        }
        catch(InvalidSessionException ise)
        {
            debug.out(ise);
            responseContext = handleInvalidSession(requestContext, true);
        }
        return responseContext;
    }

    private HandleEventsResponseContext handleInvalidCookie(HandleEventsRequestContext requestContext)
            throws Throwable
    {
        HandleEventsResponseContext responseContext = null;
        try
        {
            // The portlet prepares the request before the retry. If the retry reports an invalid
            // session, the session path runs next, so one batch can make up to three remote calls.
            this.proxyPortlet.setupForHandlingInvalidCookie(requestContext);
            responseContext = MarkupServicesFacade.handleInvalidCookie(requestContext);
        }
        catch(InvalidSessionException ise)
        {
            debug.out(ise);
            responseContext = handleInvalidSession(requestContext, true);
        }
        return responseContext;
    }

    private HandleEventsResponseContext handleInvalidSession(HandleEventsRequestContext requestContext,
            boolean forceTemplates)
            throws Throwable
    {
        // Both callers pass true for forceTemplates. Faults from this last attempt are not caught
        // here and reach dispatchBatch.
        this.proxyPortlet.setupForHandlingInvalidSession(requestContext, forceTemplates);
        return MarkupServicesFacade.handleInvalidSession(requestContext);
    }
}
