package com.bea.wsrp.consumer.controls;

import com.bea.netuix.servlets.controls.ControlContext;
import com.bea.netuix.servlets.controls.portlet.PortletPresentationContext;
import com.bea.netuix.servlets.controls.window.WindowPresentationContext;

import javax.servlet.http.HttpServletRequest;

/**
 * The ProxyPortletPresentationContext is simply a context from which the ProxyPortlet's parameters
 * can be obtained.
 *
 */
public class ProxyPortletPresentationContext
        extends PortletPresentationContext
{
    /** protected nullary constructor for dynamic instantiation */
    protected ProxyPortletPresentationContext()
    {
    }

    /** Used by the base control context, to create a new instance of this class */
    protected ProxyPortletPresentationContext( ProxyPortlet proxyPortlet )
    {
        // The given portlet becomes the control that the getters below cast back to ProxyPortlet.
        super( proxyPortlet );
    }

    /**
     * Gets a {@link ProxyPortletPresentationContext} instance via
     * {@link ControlContext#getContextFromRequest(String, HttpServletRequest) getContextFromRequest(String, HttpServletRequest)}
     * with a key of {@link WindowPresentationContext#CLASS_NAME}.
     *
     * @param request the underlying HTTP request to get the context from
     * @return the control context, or null if it couldn't be found
     */
    public static ProxyPortletPresentationContext getProxyPortletPresentationContext( HttpServletRequest request )
    {
        // Looked up under the window presentation key. A context of another class stored there
        // makes the cast throw, while null passes through.
        ControlContext controlContext =
                ControlContext.getContextFromRequest( WindowPresentationContext.CLASS_NAME, request );
        return (ProxyPortletPresentationContext) controlContext;
    }

    /**
     * This getter and those below assume the control is a ProxyPortlet. Any other control makes
     * them throw a ClassCastException.
     */
    public String getPortletHandle()
    {
        return ( (ProxyPortlet) getControl() ).getPortletHandle();
    }

    public String getProducerHandle()
    {
        return ( (ProxyPortlet) getControl() ).getProducerHandle();
    }

    public String getGroupId()
    {
        return ( (ProxyPortlet) getControl() ).getGroupId();
    }

    public boolean isDoesUrlTemplateProcessing()
    {
        return ((ProxyPortlet) getControl()).isDoesUrlTemplateProcessing();
    }

    public boolean isTemplatesStoredInSession()
    {
        return ((ProxyPortlet) getControl()).isTemplatesStoredInSession();
    }

    public int getConnectionEstablishmentTimeoutMSecs()
    {
        return ((ProxyPortlet) getControl()).getConnectionEstablishmentTimeoutMSecs();
    }

    public int getConnectionTimeoutMSecs()
    {
        return ((ProxyPortlet) getControl()).getConnectionTimeoutMSecs();
    }

    public String getPortletStateChange()
    {
        // Requires a non-null state change, because toString is called on it.
        return ((ProxyPortlet) getControl()).getPortletStateChange().toString();
    }

    public boolean isInvokeRenderDependencies()
    {
        return ((ProxyPortlet) getControl()).isInvokeRenderDependencies();
    }

	public boolean isCacheRenderDependencies()
	{
		return ((ProxyPortlet) getControl()).isCacheRenderDependencies();
	}

    public boolean isUserContextStoredInSession()
    {
        return ((ProxyPortlet) getControl()).isUserContextStoredInSession();
    }
}
