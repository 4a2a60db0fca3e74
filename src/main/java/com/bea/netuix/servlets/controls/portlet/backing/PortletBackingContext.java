package com.bea.netuix.servlets.controls.portlet.backing;

import com.bea.netuix.events.internal.CustomEventImpl;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.LifecycleStage;
import com.bea.netuix.nf.LifecycleStageFilter;
import com.bea.netuix.servlets.controls.BackingContext;
import com.bea.netuix.servlets.controls.ajax.ClientRenderProperties;
import com.bea.netuix.servlets.controls.page.Page;
import com.bea.netuix.servlets.controls.page.PageBackingContext;
import com.bea.netuix.servlets.controls.portlet.IPortlet;
import com.bea.netuix.servlets.controls.portlet.Portlet;
import com.bea.netuix.servlets.controls.portlet.PortletContextHelper;
import com.bea.netuix.servlets.controls.window.backing.WindowBackingContext;
import com.bea.wsrp.consumer.controls.ProxyPortlet;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.portlet.PortletPreferences;
import javax.servlet.http.HttpServletRequest;

/**
 * Implements BackingContext for Portlet.
 */
public class PortletBackingContext extends WindowBackingContext {

    /**
     * CLASS_NAME names this class, but contexts are stored and looked up under
     * WindowBackingContext.CLASS_NAME instead (see getContextKey).
     */
    public static final String CLASS_NAME = PortletBackingContext.class.getName();
    /**
     * Maps an operation signature to the lifecycle stages in which it may be called. Keys must
     * match exactly the strings passed to ensureCurrentLifecycleStageLegalForOperation.
     */
    private static final Map<String, LifecycleStageFilter> legalLifecycleStageFilterByOperation = new HashMap<String, LifecycleStageFilter>();

    static {
        // Filled once when the class loads. Only the private initializer below writes to the map.
        initializeLegalLifecycleStageFilters();
    }

    private static void initializeLegalLifecycleStageFilters() {
        // Legal only before PRERENDER.
        // This means, for example, that it can be called from FACES content's OnLoad action,
        // but not from a ViewController action or RENDER event handler.
        legalLifecycleStageFilterByOperation.put(
                "fireCustomEvent(java.lang.String,java.io.Serializable)",
                new LifecycleStageFilter.IsBeforeLifecycleStageFilter(LifecycleStage.PRE_RENDER));
        // Same before-PRE_RENDER rule as fireCustomEvent. The javadoc of setRenderOnAjaxRequest
        // describes the allowed callers.
        legalLifecycleStageFilterByOperation.put(
                "setRenderOnAjaxRequest(boolean)",
                new LifecycleStageFilter.IsBeforeLifecycleStageFilter(LifecycleStage.PRE_RENDER));
    }

    /**
     * For subclasses only; no control is passed to the superclass here.
     */
    protected PortletBackingContext() {
    }

    /**
     * Creates a PortletBackingContext with the specified Portlet
     *
     * @param portlet, the Portlet corresponding to this PortletBackingContext
     */
    public PortletBackingContext(IPortlet portlet) {
        super(portlet);
    }

    /**
     * Creates a PortletBackingContext with the specified IPortlet and HttpServletRequest
     *
     * @param portlet, the IPortlet corresponding to this PortletBackingContext
     * @param request, the HttpServletRequest related to the current request.
     */
    public PortletBackingContext(IPortlet portlet, HttpServletRequest request) {
        super(portlet, request);
    }

    /**
     * Gets the label for Portlet
     *
     * @return this Portlet's label
     */
    @Override
    public String getLabel() {
        // The label is the instance label, not the definition label.
        return getInstanceLabel();
    }

    /**
     * Gets the instance label
     *
     * @return the instance label for this portlet
     */
    public String getInstanceLabel() {
        // No pruned check is made here, unlike the Portlet getters below.
        return getIPortlet().getInstanceLabel();
    }

    /**
     * Gets PortletURI for this Portlet.
     *
     * @return the {@link com.bea.netuix.servlets.controls.portlet.IPortlet#getPortletUri IPortlet Uri
     *         string}
     */
    public String getPortletUri() {
        // A true result makes each guarded method return a neutral value (null, false or nothing)
        // instead of reaching the control.
        if (ensureControlNotPruned(getControl())) {
            return null;
        }
        return getPortlet().getPortletUri();
    }

    /**
     * Gets this Portlet's instance id.
     */
    @Override
    public String getInstanceId() {
        return getIPortlet().getInstanceId();
    }

    /**
     * Retrieve the PortletBackingContext instance from the current request.
     *
     * @param request, the current HttpServletRequest
     * @return the PortletBackingContext from the HttpServletRequest
     */
    public static PortletBackingContext getPortletBackingContext(HttpServletRequest request) {
        // Looks up the same key that getContextKey stores under. The cast throws
        // ClassCastException if the context found there is not a PortletBackingContext.
        return (PortletBackingContext) BackingContext.getContextFromRequest(
                WindowBackingContext.CLASS_NAME, request);
    }

    /**
     * Gets the CLASS_NAME string for this object
     *
     * @return a string with the CLASS_NAME for this object
     */
    @Override
    protected String getContextKey() {
        // Shares the window key, so getPortletBackingContext and the window lookup find the same
        // request entry.
        return WindowBackingContext.CLASS_NAME;
    }

    /**
     * Gets the PortletPreferences for this Portlet, given HttpServletRequest
     *
     * @param request the HttpServletRequest needed by getPreferences
     * @return the WLPortletPreferences for this Portlet
     */
    public PortletPreferences getPortletPreferences(HttpServletRequest request) {
        // Returns the same object as the deprecated getPreferences, typed as the standard
        // javax.portlet interface.
        return getPreferences(request);
    }

    /**
     * Gets the WLPortletPreferences for this Portlet, given HttpServletRequest
     *
     * @param request the HttpServletRequest needed by getPreferences
     * @return the WLPortletPreferences for this Portlet
     *
     * This method is no longer supported. Use getPortletPreferences() instead.
     */
    @Deprecated
    public com.bea.portlet.prefs.PortletPreferences getPreferences(HttpServletRequest request) {
        // No pruned check is made. A control that is not an IPortlet throws ClassCastException.
        return PortletContextHelper.getPreferences(request, (IPortlet) getControl());
    }

    /**
     * Returns true if this portlet is default minimized
     */
    public boolean isDefaultMinimized() {
        if (ensureControlNotPruned(getControl())) {
            return false;
        }
        return getPortlet().isDefaultMinimized();
    }

    /**
     * Returns a comma separated list of disabled classifications
     */
    public String getDisabledClassifications() {
        if (ensureControlNotPruned(getControl())) {
            return null;
        }
        return getPortlet().getDisabledClassifications();
    }

    /**
     * Returns a comma separated list of enabled classifications
     */
    public String getEnabledClassifications() {
        if (ensureControlNotPruned(getControl())) {
            return null;
        }
        return getPortlet().getEnabledClassifications();
    }

    /**
     * Returns true if this portlet is deleted
     */
    public boolean isDeleted() {
        if (ensureControlNotPruned(getControl())) {
            return false;
        }
        return getPortlet().isDeleted();
    }

    /**
     * Fire a custom event.
     */
    public void fireCustomEvent(String eventName, Serializable data) {
        if (ensureControlNotPruned(getControl())) {
            return;
        }
        // The pruned check runs first, so on a pruned control the lifecycle stage is never
        // checked.
        ensureCurrentLifecycleStageLegalForOperation("fireCustomEvent(java.lang.String,java.io.Serializable)");

      // A null name is logged and dropped rather than dispatched. A null payload is passed on as
      // is.
      if (eventName == null)
      {
        NetUIxLoggerFactory.getLogger().nullCustomEventToPortletBacking();
        return;
      }
        CustomEventImpl newEvent = new CustomEventImpl();
        newEvent.setName(eventName);
        newEvent.setPayload(data);
        // The fired event carries this portlet's definition and instance labels as its source.
        newEvent.setSourcePortletDefinition(getPortlet().getDefinitionLabel());
        newEvent.setSourcePortletInstance(getPortlet().getLabel());

        // Dispatch the new event to listeners.
        getPortlet().getContext().getEventManager().fireEvent(newEvent);
    }

    /**
     * Returns whether or not this portlet should be loaded asynchronously.
     *
     */
    public boolean isAsyncContent() {
        if (ensureControlNotPruned(getControl())) {
            return false;
        }

        return getPortlet().isAsyncContent();
    }

    /**
     * Returns true if this is portlet had child content (e.g. like iframes
     * and tree nodes) or not (e.g. like netuix portlets).
     */
    public boolean isContentOnly() {
        if (ensureControlNotPruned(getControl())) {
            return false;
        }

        return getPortlet().isContentOnly();
    }

    /**
     * Gets the PageBackingContext for the page this portlet is attached
     */
    public PageBackingContext getPageBackingContext() {
        // There must be a Page instance, otherwise its context has been pruned.
        Page page = getPortlet().getParentPage();
        // Returns null when no parent page is attached. No pruned check is made before reaching
        // the control.
        if (page != null) {
            return (PageBackingContext) page.getBackingContext(request);
        }
        return null;
    }

    private void ensureCurrentLifecycleStageLegalForOperation(String operation) {
        // An operation with no registered filter passes a null filter through.
        ensureCurrentLifecycleStageLegalForOperation(operation, legalLifecycleStageFilterByOperation.get(operation));
    }

    /**
     * Invalidates cache for this Portlet.
     */
    public void invalidateCache() {
        if (ensureControlNotPruned(getControl())) {
            return;
        }

        ((Portlet)getControl()).invalidateCache();
    }

    /**
     * Sets the renderAfterAjaxPost flag
     *
     * (Calling this method is only legal during page lifecycle stage NONE_TO_PRE_RENDER.
     *  That is, it can be called from FACES content's OnLoad action,
     *  but not from a ViewController action or RENDER event handler.)
     *
     * @param newVal, when true, the content will render after a post from the client (AJAX).
     * When false, only the title will render.
     */
    public void setRenderOnAjaxRequest(boolean newVal) {
        // Unlike fireCustomEvent, the stage check runs before the pruned check. A call at or after
        // PRE_RENDER is therefore enforced even on a pruned control.
        ensureCurrentLifecycleStageLegalForOperation("setRenderOnAjaxRequest(boolean)");
        if (ensureControlNotPruned(getControl())) {
            return;
        }
        getPortlet().setRenderOnAjaxRequest(newVal);
    }

    /**
     * Returns true if this portlet will be rendered by the client.
     */
    public boolean isPortletRenderedByClient() {
        // Reads the client render properties of the current servlet request. No pruned check is
        // made.
        ClientRenderProperties renderProps =
                ClientRenderProperties.getClientRenderProperties(getControl().getContext()
                    .getServletRequest());
        return renderProps.isPortletSourceRequest();
    }

    /**
     * Returns true for a remote portlet, false otherwise.
     */
    public boolean isRemote() {
        // Only a ProxyPortlet control counts as remote. Any other control, including null, gives
        // false.
        return (getControl() instanceof ProxyPortlet);
    }

    /**
     * Unchecked cast; a control that is not a Portlet throws ClassCastException.
     */
    private Portlet getPortlet() {
        return (Portlet) getControl();
    }

    private IPortlet getIPortlet() {
        return (IPortlet) getControl();
    }
}
