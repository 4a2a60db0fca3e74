package com.bea.wsrp.consumer.controls.backing;

import com.bea.netuix.servlets.controls.BackingContext;
import com.bea.netuix.servlets.controls.portlet.backing.PortletBackingContext;
import com.bea.netuix.servlets.controls.window.backing.WindowBackingContext;
import com.bea.wsrp.consumer.controls.ProxyPortlet;

import javax.servlet.http.HttpServletRequest;

/**
 * This is extended form of <code>PortletBackingContext</code> providing additional methods
 * appropriate to proxy-portlet.
 */
public class ProxyPortletBackingContext extends PortletBackingContext
{
    /**
     * Constructor
     */
    public ProxyPortletBackingContext()
    {
    }

    /**
     * Constructor
     *
     * @param proxyPortlet - control for the backing context
     */
    public ProxyPortletBackingContext(ProxyPortlet proxyPortlet)
    {
        // Every getter below casts getControl() to ProxyPortlet, so this context must be backed by
        // a ProxyPortlet control.
        super(proxyPortlet);
    }

    /**
     * Retrieves ProxyPortletBackingContext for a given request
     *
     * @param request - the http request
     * @return - BackingContext for the given request
     */
    public static ProxyPortletBackingContext getProxyPortletBackingContext(HttpServletRequest request)
    {
        // The context is found under WindowBackingContext.CLASS_NAME. The cast throws
        // ClassCastException if the context stored for the request is a different subclass, while
        // a null result passes through the cast.
        return (ProxyPortletBackingContext) BackingContext.getContextFromRequest(WindowBackingContext.CLASS_NAME,
                request);
    }

    /**
     * Returns portletHandle from associated control
     *
     * @return - the portletHandle from associated control
     */
    public String getPortletHandle()
    {
        // Each getter reads the control live on every call. No value is copied into this context.
        return ((ProxyPortlet) getControl()).getPortletHandle();
    }

    /**
     * Returns producerHandle from associated control
     *
     * @return - the producerHandle from associated control
     */
    public String getProducerHandle()
    {
        return ((ProxyPortlet) getControl()).getProducerHandle();
    }

    /**
     * Returns groupId from associated control
     *
     * @return - the groupId from associated control
     */
    public String getGroupId()
    {
        return ((ProxyPortlet) getControl()).getGroupId();
    }

    /**
     * Returns doesUrlTemplateProcessing from associated control
     *
     * @return - the doesUrlTemplateProcessing from associated control
     */
    public boolean isDoesUrlTemplateProcessing()
    {
        return ((ProxyPortlet) getControl()).isDoesUrlTemplateProcessing();
    }

    /**
     * Returns templatesStoredInSession from associated control
     *
     * @return - the templatesStoredInSession from associated control
     */
    public boolean isTemplatesStoredInSession()
    {
        return ((ProxyPortlet) getControl()).isTemplatesStoredInSession();
    }

    /**
     * Returns connectionEstablishmentTimeoutMSecs from associated control
     *
     * @return - the connectionEstablishmentTimeoutMSecs from associated control
     */
    public int getConnectionEstablishmentTimeoutMSecs()
    {
        // The name says milliseconds. The value is passed through unchanged, with no range check
        // here.
        return ((ProxyPortlet) getControl()).getConnectionEstablishmentTimeoutMSecs();
    }

    /**
     * Returns connectionTimeoutMSecs from associated control
     *
     * @return - the connectionTimeoutMSecs from associated control
     */
    public int getConnectionTimeoutMSecs()
    {
        return ((ProxyPortlet) getControl()).getConnectionTimeoutMSecs();
    }

    /**
     * Returns the portlet state change setting from associated control
     *
     * @return - the portlet state change setting from associated control
     */
    public String getPortletStateChange()
    {
        // The setting is returned as its string form, so a null state on the control throws
        // NullPointerException here.
        return ((ProxyPortlet) getControl()).getPortletStateChange().toString();
    }

    /**
     * Returns invokeRenderDependencies from associated control
     *
     * @return - the invokeRenderDependencies from associated control
     */
    public boolean isInvokeRenderDependencies()
    {
        return ((ProxyPortlet) getControl()).isInvokeRenderDependencies();
    }

    /**
     * Returns cacheRenderDependencies from associated control
     *
     * @return - the cacheRenderDependencies from associated control
     */
    public boolean isCacheRenderDependencies()
    {
        return ((ProxyPortlet) getControl()).isCacheRenderDependencies();
    }

    /**
     * Returns userContextStoredInSession from associated control
     *
     * @return - the userContextStoredInSession from associated control
     */
    public boolean isUserContextStoredInSession()
    {
        // This is the flag that gates per-session send checks in UserContextService.
        return ((ProxyPortlet) getControl()).isUserContextStoredInSession();
    }
}
