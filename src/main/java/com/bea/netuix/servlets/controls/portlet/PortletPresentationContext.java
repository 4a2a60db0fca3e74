package com.bea.netuix.servlets.controls.portlet;

import com.bea.netuix.servlets.controls.Capability;
import com.bea.netuix.servlets.controls.ControlContext;
import com.bea.netuix.servlets.controls.ajax.ClientRenderProperties;
import com.bea.netuix.servlets.controls.page.IPage;
import com.bea.netuix.servlets.controls.page.PagePresentationContext;
import com.bea.netuix.servlets.controls.window.WindowPresentationContext;
import com.bea.wsrp.consumer.controls.ProxyPortlet;

import javax.portlet.PortletPreferences;
import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 * This is the place to store information that is specific to a single portlet.
 * </p>
 *
 * @see com.bea.netuix.servlets.controls.BackingContext
 */
public class PortletPresentationContext extends WindowPresentationContext {


    /**
     * Constructor.
     */
    protected PortletPresentationContext() {
    }

    /**
     * Constructor.
     * @param portlet The portlet for which to build the presentation context.
     */
    protected PortletPresentationContext(IPortlet portlet) {
        // The portlet becomes the control that getControl() returns below.
        super(portlet);
    }

    /**
     * Gets the instance label of the portlet for which this context was built.
     * @return The instance label of the portlet for which this context was built.
     */
    public String getInstanceLabel() {
        // No pruned check is needed here. The cast to IPortlet also holds for PrunedPortlet.
        return ((IPortlet) getControl()).getInstanceLabel();
    }

    /**
     * Gets the label of the portlet for which this context was built.
     * @return The label of the portlet for which this context was built.
     */
    @Override
    public String getLabel() {
        return ((IPortlet) getControl()).getLabel();
    }

    /**
     * Returns the portlet URI, or null if the control is pruned.
     */
    public String getPortletUri() {
        // A true result means the control is pruned. The cast to Portlet below is only reached
        // when it is not.
        if (ensureControlNotPruned(getControl())) {
            return null;
        }
        return ((Portlet) getControl()).getPortletUri();
    }

    /**
     * Is this window defaulted to minimized?
     * @return True if this window is defaulted to minimized.
     */
    public boolean isDefaultMinimized() {
        // A pruned control reports false rather than reaching the Portlet cast.
        if (ensureControlNotPruned(getControl())) {
            return false;
        }
        return ((Portlet) getControl()).isDefaultMinimized();
    }

    /**
     * <p>
     * This method gets you the PortletPresentationContext for the current
     * request.
     * </p>
     *
     * @param httpRequest PortletPresentationContext will be found in request
     * @return the presentation context for portlets
     */
    public static PortletPresentationContext getPortletPresentationContext(
        HttpServletRequest httpRequest) {
        // If another context type is stored under CLASS_NAME, the cast throws ClassCastException.
        // A null context is returned as null.
        ControlContext controlContext =
            ControlContext.getContextFromRequest(CLASS_NAME, httpRequest);
        return (PortletPresentationContext) controlContext;
    }


    /**
     * Return the key used to define this class of PresentationContext.
     *
     * @return the key used to define this class of PresentationContext.
     */
    @Override
    protected String getContextKey() {
        // Must match the key used by getPortletPresentationContext, or the lookup finds nothing.
        return CLASS_NAME;
    }

    /**
     * Get the portlet (persistent) preferences.
     *
     * @param httpRequest
     * @return the preferences.
     */
    public PortletPreferences getPortletPreferences(HttpServletRequest httpRequest) {
        // Returns the same object as getPreferences. That object is also a
        // javax.portlet.PortletPreferences.
        return getPreferences(httpRequest);        
    }    
    
    /**
     * Get the portlet (entity) preferences.
     *
     * @param httpRequest
     * @return the preferences.
     * 
     * @deprecated Use getPortletPreferences.
     */
     @Deprecated
     public com.bea.portlet.prefs.PortletPreferences getPreferences(HttpServletRequest httpRequest) {
         // No pruned check here. Pruned portlets also implement IPortlet and supply their defaults
         // from the meta portlet.
         IPortlet portlet = (IPortlet)getControl();
         return PortletContextHelper.getPreferences(httpRequest, 
                                                    portlet);
     }
    

    /**
     * Check if this window has a given capability.
     *
     * @param capability the capability to check
     * @return true if this window has the given capability.
     */
    @Override
    public boolean isCapable(Capability capability) {
        if (ensureControlNotPruned(getControl())) {
            return false;
        }

        // The window must have the capability and also pass its category entitlement check.
        Portlet control = (Portlet) getControl();
        return control.isCapable(capability)
            && control.checkPortletCategoryEntitlements();
    }
    
    /**
     * If the content is only remotely available and will be fetched asynchronously
     * @return true if the content is only remotely available and will be fetched asynchronously
     */
    public boolean isAsyncContent() {
        if (ensureControlNotPruned(getControl())) {
            return false;
        }
        return ((Portlet) getControl()).isAsyncContent();
    }

    /**
     * If the portlet is capable of being contentOnly
     * @return true if the portlet is capable of being contentOnly
     */
    public boolean isContentOnly() {
        if (ensureControlNotPruned(getControl())) {
            return false;
        }
        return ((Portlet) getControl()).isContentOnly();
    }

    public PagePresentationContext getPagePresentationContext() {
        // Returns null when the portlet has no parent page. The cast assumes the page caches a
        // page presentation context.
        IPage page =((IPortlet) this.getControl()).getParentPage();
        if (page != null) {
            return (PagePresentationContext)page.getCachedPresentationContext();
        }
        return null;
    }

    /**
     * Returns true if the portlet is to be rendered by the client as a result
     * of a portlet source request.
     *
     * @return true if portlet is to be rendered by the client as a result of a
     * portlet source request.
     */
    public boolean isPortletRenderedByClient() {
        // The flag comes from the request of the control's context, not from the httpRequest of
        // any caller.
        ClientRenderProperties clientRenderProperties = ClientRenderProperties.getClientRenderProperties(
                this.getControl().getContext().getServletRequest());
        return clientRenderProperties.isPortletSourceRequest();
    }

    /**
     * Returns true if this portlet is remote to the current delivery framework,
     * i.e. the portlet is a ProxyPortlet.
     * @return true if this portlet is a ProxyPortlet
     */
    public boolean isRemote() {
        return this.getControl() instanceof ProxyPortlet;
    }

}
