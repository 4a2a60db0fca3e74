/*
 * Request context for a WSRP releaseSessions call: it builds a fresh ReleaseSessionsRequest and
 * passes the session ID list straight into it and back out. No portlet context is attached,
 * prepare does nothing, and interceptors of the releaseSessions type are the ones chosen for this
 * request.
 */
package com.bea.wsrp.consumer.markup;

import com.bea.wsrp.bind.IPortletContextHolder;
import com.bea.wsrp.bind.markup.ReleaseSessionsRequest;
import com.bea.wsrp.consumer.interceptor.IReleaseSessionsInterceptor;
import com.bea.wsrp.model.IPortletContext;
import com.bea.wsrp.model.markup.IReleaseSessionsRequestContext;

import java.util.List;

import javax.servlet.ServletContext;

public class ReleaseSessionsRequestContext extends BaseRequestContext
        implements IReleaseSessionsRequestContext, IPortletContextHolder
{
    public ReleaseSessionsRequestContext(ServletContext servletContext)
    {
        // The base class holds the new request object; getRequestObj below narrows it back to
        // ReleaseSessionsRequest.
        super(servletContext, new ReleaseSessionsRequest());
    }

    public IPortletContext getPortletContext()
    {
        return null; //request is not tied to a specific portlet context
    }

    /**
     * Stores the list on the request object itself, so what is set is what goes out with the
     * request.
     */
    public void setSessionIDs(List<String> sessionIDs)
    {
        getRequestObj().setSessionIDs(sessionIDs);
    }

    public List<String> getSessionIDs()
    {
        return getRequestObj().getSessionIDs();
    }

    /**
     * Nothing needs to be filled in before sending, because the session IDs are set directly on
     * the request object.
     */
    @Override
    public void prepare()
    {
        // nothing to prepare
    }

    /**
     * The cast holds because the constructor always passes a ReleaseSessionsRequest to the base
     * class.
     */
    @Override
    protected ReleaseSessionsRequest getRequestObj()
    {
        return (ReleaseSessionsRequest) super.getRequestObj();
    }

    /**
     * Selects which interceptor type runs around this call.
     */
    @Override
    protected Class getInterceptorType()
    {
        return IReleaseSessionsInterceptor.class;
    }
}
