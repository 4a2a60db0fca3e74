/*
 * Holds the state of one NetUIx request: servlet objects, postback flags, control state reader and
 * writer, caches, render queues, event generators and Ajax data. setServletContext should run
 * before setServletRequest, because setServletRequest uses the localization manager that
 * setServletContext installs. setAjaxRequest and most getters need the request to be set already.
 * In Ajax mode, which a request header turns on, getServletResponse, getWriter and getOutputStream
 * go through a lazily created AjaxBufferedResponse. During RENDER that response captures the
 * content type and headers in the Ajax bean's capture scope, and it records redirects instead of
 * sending them. setInRequest publishes the context so getFromRequest can find it.
 */
package com.bea.netuix.nf;

import com.bea.netuix.events.manager.EventManager;
import com.bea.netuix.events.manager.ExternalEventGenerator;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.concurrency.ControlPreRenderQueue;
import com.bea.netuix.nf.concurrency.ControlRenderQueue;
import com.bea.netuix.nf.container.jsp.JspRequestParameters;
import com.bea.netuix.nf.container.jsp.ServletOutputStreamImpl;
import com.bea.netuix.nf.state.ControlState;
import com.bea.netuix.nf.state.ControlStateReader;
import com.bea.netuix.nf.state.ControlStateWriter;
import com.bea.netuix.nf.state.StateManagementException;
import com.bea.netuix.nf.state.StateManagementFactory;
import com.bea.netuix.servicelevel.ServiceLevelManager;
import com.bea.netuix.servicelevel.ServiceLevelManagerFactory;
import com.bea.netuix.servlets.controls.ajax.AjaxHelper;
import com.bea.netuix.servlets.controls.ajax.AjaxPortalBean;
import com.bea.netuix.servlets.l10n.L10nResourceManager;
import com.bea.netuix.servlets.l10n.LocaleProvider;
import com.bea.netuix.servlets.manager.AppContext;
import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.netuix.servlets.util.DomainPortInfo;
import com.bea.netuix.state.ControlTreeStateBag;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The <code>UIContext</code> class represents an extensible context for
 * passing around state in NetUIx.
 * 
 */
public class UIContext {

    private static final Debug debug = Debug.getInstance(UIContext.class);
    /**
     * Separate debug channel, used only to trace Ajax request setup and redirects.
     */
    private static final Debug ajaxDebug = Debug.getInstance("ajax");

    /**
     * The name of the request parameter that specifies the encoded control state.
     * 
     */
    public static final String CONTROL_STATE_PARAMETER_NAME = "__controlstate";

    /**
     * Prefix of the control tree state bag key; getControlTreeStateBagKey appends the portal key
     * to it.
     */
    public static final String CONTROL_TREE_STATE_BAG_KEY = "__controlTreeStatebag_";

    /**
     * The name of the request attribute that holds the request context.
     * 
     */
    public static final String REQUEST_CONTEXT = "BEA_PF_UIContext";

    /**
     * Prefix of the active page labels key; getActivePageLabelsKey appends the request URI to it.
     */
    public static final String ACTIVE_PAGE_LABELS = "_activepages_";

    /**
     * Static, so every instance shares it, and each constructor rewrites it from the application
     * descriptor.
     */
    private static String _defaultStateLocation;
    /**
     * Also static: calling setDefaultStateExpiresSeconds on any instance changes the value that
     * all instances see.
     */
    private static int _defaultStateExpiresSeconds;
    /**
     * Both are created lazily by the state management factory; each stays null while creation
     * fails, so the next call tries again.
     */
    private ControlStateWriter _stateWriter;
    private ControlStateReader _stateReader;

    private ControlTreeStateBag controlTreeStateBag;
    private ControlState controlState;

    /**
     * Created on first use by getContextAttributeMap, so it is null until an attribute is read,
     * written or removed.
     */
    protected transient Map contextAttributes;
    private boolean isPostback;
    private boolean isResourceRequest;
    /**
     * Defaults to true; in setServletRequest, only a GET with _nfpb=true and an _nfls value other
     * than true turns it off.
     */
    private boolean isPostbackLoadState = true;

    private Lifecycle lifecycle;

    private boolean isLifecycleAborted;

    private boolean isPortletInstanceFromShellMarkup;

    private AppContext appContext;

    /**
     * Highest stage asked for through lifecycleCatchup; it only ever rises.
     */
    private int _toStage;

    private UIControl tree;

    private UIControl portletTree;

    /**
     * Set only through the package-private setOutbound and never cleared here.
     */
    private boolean _outbound;

    protected ServletConfig servletConfig;
    protected ServletContext servletContext;
    protected HttpServletRequest request;
    protected HttpServletResponse response;
    protected HttpSession session;
    protected IRenderCache cache;
    protected ControlRenderQueue renderQueue;

    protected ControlPreRenderQueue preRenderQueue;

    /** @see javax.servlet.http.HttpServletRequest */
    protected static final String POST_REQUEST_METHOD = "POST";

    protected RequestParameters requestParameters;
    /**
     * This is the one and only EventManager
     */
    protected EventManager eventManager;

    /**
     * Starts true in the constructor; only its setter changes it.
     */
    private boolean stateChangesAllowed;

    private LifecycleStage lifecycleStage = LifecycleStage.NONE;

    /**
     * Map<id, ExternalEventGenerator>
     */
    protected HashMap<String, ExternalEventGenerator> externalEventGenerators;

    /**
     * Falls back lazily to the request URI in getPortalKey unless it was set first.
     */
    protected String portalKey;

    protected String desktopUniqueId;

    private ChangedControls changedControls;

    /**
     * One attribute map for each calling class, created on demand by getScopedCache.
     */
    protected Map<Class, Map<String, Object>> scopedCaches;

    private L10nResourceManager l10nResourceManager;

    private DomainPortInfo domainPortInfo;

    private ServiceLevelManager serviceLevelManager;

    private Locale bundleLocale;

    protected boolean isAjaxRequest;

    private BufferedResponse bufferedResponse;

    private AjaxPortalBean ajaxPortalBean;

    /**
     * Creates a new <code>UIContext</code> instance.
     */
    public UIContext() {
        // grab the default state location
        _defaultStateLocation = AppDescriptor.getInstance().getDefaultStateLocation();
        // create a default Control State
        this.controlState = new ControlState.ControlStateImpl();
        this.stateChangesAllowed = true;
        this.changedControls = new ChangedControls();
        scopedCaches = new HashMap<Class, Map<String, Object>>();
    }

    public void setTree(UIControl inboundTree) {
        tree = inboundTree;
    }

    public UIControl getTree() {
        return tree;
    }

    final void setOutbound() {
        _outbound = true;
    }

    public boolean isOutbound() {
        return _outbound;
    }

    // Context Attributes
    public void setAttribute(String key, Object value) {
        // Goes through getContextAttributeMap so the map exists on first use; putting a duplicate
        // key replaces the old value.
        getContextAttributeMap().put(key, value);
    }

    public Object getAttribute(String key) {
        return getContextAttributeMap().get(key);
    }

    public void removeAttribute(String key) {
        getContextAttributeMap().remove(key);
    }

    public boolean isPostback() {
        return this.isPostback;
    }

    public boolean isPostbackLoadState() {
        return this.isPostbackLoadState;
    }

    public final void setResourceRequest(boolean isResource) {
        this.isResourceRequest = isResource;
    }

    public final boolean isResourceRequest() {
        return this.isResourceRequest;
    }

    public final boolean isAjaxRequest() {
        return isAjaxRequest;
    }

    public void setAjaxRequest(boolean ajaxRequest, boolean subsequentRequest) {
        // The debug output reads the request, so it also needs setServletRequest to have run.
        if (ajaxDebug.ON) {
            ajaxDebug.out("Setting Ajax request: " + ajaxRequest + " : " + isPostback()
                    + " : " + "true".equals(request.getHeader("x-bea-netuix-xhr")) + " : "
                    + request.getParameter("_nfam"));
            ajaxDebug.out("Query String: " + request.getQueryString());
            ajaxDebug.out("NFAD: [" + request.getParameter("_nfam") + "]");
        }
        // Only both flags together mark a postback; neither flag on its own clears a postback flag
        // that is already set.
        if (ajaxRequest && subsequentRequest) {
            // A subsequent ajax request is treated as a postback
            setIsPostback(true);
        }
        
        // Ajax mode depends only on this header being exactly true, not on the ajaxRequest
        // argument.
        if ("true".equals(request.getHeader("x-bea-netuix-xhr"))) {
            
            // Set no caching response headers for ajax requests
            HttpServletResponse response = getRealServletResponse();
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Cache-Control", "no-cache");
            
            this.isAjaxRequest = true;
            return;
        }
        this.isAjaxRequest = false;

    }

    public final void lifecycleCatchup(UIControl control, int toStage) {
        if (lifecycle != null) {
            // Example: a call with stage 3 and then one with stage 2 both catch up to 3, since
            // _toStage keeps the maximum.
            if (toStage > _toStage) {
                _toStage = toStage;
            }
            lifecycle.lifecycleCatchup(control, _toStage);
        } else {
            // With no lifecycle nothing is caught up; only the control's unique id is logged.
            NetUIxLoggerFactory.getLogger().nullLifeCycle(control.getUniqueId());
        }
    }

    /**
     * Sets the {@link Lifecycle}.
     */
    public final void setLifecycle(Lifecycle theLifecycle) {
        this.lifecycle = theLifecycle;
    }

    public final void setIsPostback(boolean isPostback) {
        this.isPostback = isPostback;
    }

    public final void setIsPostbackLoadState(boolean isPostbackLoadState) {
        this.isPostbackLoadState = isPostbackLoadState;
    }

    /**
     * Get the control state reader positioned at the given control, or null if the reader
     * cannot be created or has no state for the control.
     * 
     */
    public ControlStateReader getControlStateReader(UIControl control) {

        if (_stateReader == null) {
            try {
                // If the factory throws, the reader stays null and the next call tries to create
                // it again.
                _stateReader = StateManagementFactory.createControlStateReader(this);
            } catch (StateManagementException e) {
                NetUIxLoggerFactory.getLogger().errorCreatingReaderChain(e);
                if (debug.ON) {
                    debug.out(e);
                }
            }
        }

        if (_stateReader != null) {
            // A false seek result makes this method return null, the same result as a failed
            // creation.
            if (_stateReader.seek(control)) {
                return _stateReader;
            }
        }
        return null;
    }

    /**
     * Get the control state writer, creating it on first use.
     * 
     */
    public ControlStateWriter getControlStateWriter() {

        if (_stateWriter == null) {
            try {
                // After a logged failure this method returns null, so callers must check the
                // result.
                _stateWriter = StateManagementFactory.createControlStateWriter(this);
            } catch (StateManagementException e) {
                NetUIxLoggerFactory.getLogger().errorCreatingWriter(
                        AppDescriptor.getInstance().getControlStateWriterClassName(), e);
                if (debug.ON) {
                    debug.out(e);
                }
            }
        }
        return _stateWriter;
    }

    public void commitControlStateWriters() {
        // Nothing is committed if no writer was ever requested or if its creation failed.
        if (_stateWriter != null) {
            _stateWriter.commit();
        }
    }

    public String getControlTreeStateBagKey() {
        // Example: a portal key of /app/desk gives __controlTreeStatebag_/app/desk.
        return CONTROL_TREE_STATE_BAG_KEY + getPortalKey();
    }

    public ControlTreeStateBag getControlTreeStateBag() {
        return controlTreeStateBag;
    }

    public void setControlTreeStateBag(ControlTreeStateBag controlTreeStateBag) {
        this.controlTreeStateBag = controlTreeStateBag;
    }

    public ControlState getControlState() {
        return controlState;
    }

    public void setControlState(ControlState controlState) {
        // Checked only when assertions are enabled.
        assert controlState != null;
        this.controlState = controlState;
    }

    /**
     * Get the default controlstate location
     * 
     */
    public final String getDefaultStateLocation() {
        return _defaultStateLocation;
    }

    public void setDefaultStateExpiresSeconds(int seconds) {
        // Writes the static field, so the change affects all instances.
        UIContext._defaultStateExpiresSeconds = seconds;
    }

    public int getDefaultStateExpiresSeconds() {
        return _defaultStateExpiresSeconds;
    }

    /**
     * Returns a Map of the context attributes. Any modifications to the Map will affect the
     * context.
     * 
     */
    public Map getContextAttributeMap() {
        if (this.contextAttributes == null) {
            this.contextAttributes = new HashMap();
        }
        return this.contextAttributes;
    }

    public boolean abortLifecycle() {
        return isLifecycleAborted;
    }

    public void setAbortLifecycle(boolean abortLifecycle) {
        this.isLifecycleAborted = abortLifecycle;
    }

    public boolean isPortletInstanceFromShellMarkup() {
        return isPortletInstanceFromShellMarkup;
    }

    public void setPortletInstanceFromShellMarkup(boolean portletInstanceFromShellMarkup) {
        this.isPortletInstanceFromShellMarkup = portletInstanceFromShellMarkup;
    }

    public Writer getWriter() {

        // In Ajax mode output goes to the buffered response, not to the real one.
        if (isAjaxRequest()) {

            // Force the content type on the real response to our special one
            response.setContentType("text/x-netuix-json-comment-filtered");

            // The cast holds because getServletResponse returns the BufferedResponse field
            // whenever isAjaxRequest is true.
            return ((BufferedResponse) getServletResponse()).getWriter();
        }

        try {
            return response.getWriter();
        } catch (IllegalStateException iae) {
            if (debug.ON) {
                debug.out("Received IllegalStateException calling getWriter.");
                debug.out(iae);
            }
            NetUIxLoggerFactory.getLogger().errorRetrievingWriter(iae);
        } catch (Exception e) {
            NetUIxLoggerFactory.getLogger().errorRetrievingWriter(e);
        }
        return null;
    }

    public OutputStream getOutputStream() {
        if (isAjaxRequest()) {
            // Same Ajax routing as getWriter, but the content type is not set here.
            return ((BufferedResponse) getServletResponse()).getOutputStream();
        }
        try {
            // Only IOException is caught; an IllegalStateException from the response reaches the
            // caller.
            return response.getOutputStream();
        } catch (IOException e) {
            NetUIxLoggerFactory.getLogger().errorCreatingObjectOutputStream(e);
            return null;
        }
    }

    public RequestParameters getRequestParameters() {
        return requestParameters;
    }

    public HttpServletRequest getServletRequest() {
        return request;
    }

    /**
     * Get as close to the very outer request as we can, to save on wrappers.
     * 
     */
    public HttpServletRequest getOuterServletRequest() {
        // Delegates to the container's webapp services, which unwrap the stored request.
        return ContainerServicesFactory.getContainerServices().getWebappServices()
                .getOuterRequest(request);
    }

    public void setServletRequest(HttpServletRequest request) {
        this.request = request;
        // The event manager and the parameter view are both rebuilt from each request passed in.
        this.eventManager = EventManager.getEventManagerFromRequest(request);
        requestParameters = new JspRequestParameters(request);
        // The method name is compared case-sensitively; a POST always marks a postback.
        if (request.getMethod().equals(POST_REQUEST_METHOD)) {
            // this is a postback
            setIsPostback(true);
        } else {
            // still anticipating postback requests via GET?
            String _nfpb = request.getParameter("_nfpb");
            // Without _nfpb the postback flag keeps its current value, which is false by default.
            if (_nfpb != null) {
                // postback arg passed
                if (_nfpb.equals("true")) {
                    setIsPostback(true);
                    String _nfls = request.getParameter("_nfls");
                    // Example: _nfpb=true&_nfls=false gives a postback without load state; leaving
                    // out _nfls keeps the current value, which is true by default.
                    if (_nfls != null) {
                        if (_nfls.equals("true")) {
                            setIsPostbackLoadState(true);
                        } else {
                            setIsPostbackLoadState(false);
                        }
                    }
                } else {
                    // Any _nfpb value other than true clears the flag.
                    setIsPostback(false);
                }
            }
            // else not postback
        }
        // parseBoolean gives false for a missing parameter and accepts true in any letter case.
        this.setResourceRequest(Boolean.parseBoolean(request
                .getParameter("_portlet.renderResource")));
        this.appContext = AppContext.getAppContext(request);
        this.domainPortInfo = ContainerServicesFactory.getContainerServices().getWebappServices()
                .createDomainPortInfo(request);
        // The localization manager comes from setServletContext, so that call must come first or
        // bundleLocale stays unset.
        if ((this.l10nResourceManager != null)) {
            LocaleProvider localeProvider = this.l10nResourceManager.getLocaleProvider();
            if (localeProvider != null) {
                Enumeration e = localeProvider.getLocales(request, servletContext);
                if (e != null) {
                    if (e.hasMoreElements()) {
                        // Only the first locale the provider returns is kept.
                        this.bundleLocale = (Locale) e.nextElement();
                    }
                }
            }
        }
    }

    public HttpSession getSession() {
        // Under the servlet API this creates a session when none exists; getSession(false) returns
        // null instead.
        return request.getSession();
    }

    public HttpSession getSession(boolean create) {
        return request.getSession(create);
    }

    public HttpServletResponse getServletResponse() {

        // If this is an ajax request then we must return the buffered response.
        if (isAjaxRequest()) {

            // Created once and reused; it wraps the stored response.
            if (bufferedResponse == null) {
                bufferedResponse = new AjaxBufferedResponse(this, response);
            }
            return bufferedResponse;
        }

        return response;
    }

    public HttpServletResponse getRealServletResponse() {
        return response;
    }

    public void setServletResponse(HttpServletResponse response) {
        // The stored response is this package's wrapper around the argument, so
        // getRealServletResponse returns that wrapper.
        this.response = new HttpServletResponseWrapper(response);
    }

    public void overrideServletResponse(HttpServletResponse response) {
        // In Ajax mode the argument must be a BufferedResponse or the cast fails; otherwise it
        // replaces the stored response without being wrapped.
        if (isAjaxRequest()) {
            this.bufferedResponse = (BufferedResponse) response;
        } else {
            this.response = response;
        }
    }

    public ServletConfig getServletConfig() {
        return servletConfig;
    }

    public void setServletConfig(ServletConfig servletConfig) {
        this.servletConfig = servletConfig;
    }

    public ServletContext getServletContext() {
        return servletContext;
    }

    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
        // Also installs the localization manager that setServletRequest uses to choose the bundle
        // locale.
        this.l10nResourceManager = L10nResourceManager.getInstance(servletContext);
    }

    public void initRenderCache() {
        // The request, response and context must be set first; this is checked only with
        // assertions enabled.
        assert request != null && response != null && servletContext != null;
        // Once a cache exists, cachingEnabled returns true.
        cache = ContainerServicesFactory.getContainerServices().getNetUIxServices().createCache();
        cache.setup(request, response, servletContext);
    }

    public IRenderCache getRenderCache() {
        return cache;
    }

    public void initRenderQueue() {
        // Both queues stay null until their init methods run, and each init call replaces any
        // earlier queue.
        renderQueue = new ControlRenderQueue();
    }

    public void initPreRenderQueue() {
        preRenderQueue = new ControlPreRenderQueue();
    }

    public ControlRenderQueue getRenderQueue() {
        return renderQueue;
    }

    public ControlPreRenderQueue getPreRenderQueue() {
        return preRenderQueue;
    }

    public boolean cachingEnabled() {
        return cache != null;
    }

    // Event Framework methods

    /**
     * Just returns the cached event manager.
     * 
     */
    public EventManager getEventManager() {
        return this.eventManager;
    }

    public ExternalEventGenerator getExternalEventGenerator(String key) {
        // This context's monitor guards all access to the generator map.
        synchronized (this) {
            // Null when no generator was ever added.
            if (this.externalEventGenerators == null)
                return null;
            return (ExternalEventGenerator) this.externalEventGenerators.get(key);
        }
    }

    public void addExternalEventGenerator(String key, ExternalEventGenerator generator) {
        synchronized (this) {
            if (this.externalEventGenerators == null)
                this.externalEventGenerators = new HashMap<String, ExternalEventGenerator>();
            // A duplicate key replaces the earlier generator.
            this.externalEventGenerators.put(key, generator);
        }
    }

    public Collection<ExternalEventGenerator> getExternalEventGenerators() {
        synchronized (this) {
            if (this.externalEventGenerators == null)
                return null;
            // Returns the map's values view, which is backed by the map and so reflects later
            // additions.
            return this.externalEventGenerators.values();
        }
    }

    public String getPortalKey() {
        if (portalKey == null) {
            // Cached after the first call, so later calls return it unchanged; setPortalKey(null)
            // makes the next call compute it again.
            portalKey = this.getServletRequest().getRequestURI();
        }
        return portalKey;
    }

    public String getDesktopUniqueId() {
        return desktopUniqueId;
    }

    public void setPortalKey(String portalKey) {
        this.portalKey = portalKey;
    }

    public void setDesktopUniqueId(String desktopUniqueId) {
        // Only set the desktopuniqueID if it is not already set.
        if (this.desktopUniqueId == null) {
            // A null argument leaves the field null, so a later call can still set it.
            this.desktopUniqueId = desktopUniqueId;
        }
    }

    public String getActivePageLabelsKey() {
        return getActivePageLabelsKey(this.getServletRequest());
    }

    public static String getActivePageLabelsKey(HttpServletRequest servletRequest) {
        String key = ACTIVE_PAGE_LABELS + servletRequest.getRequestURI();
        // Interning makes every call for the same URI return the same String instance.
        key = key.intern();
        return key;
    }

    public boolean isStateChangesAllowed() {
        return stateChangesAllowed;
    }

    public void setStateChangesAllowed(boolean stateChangesAllowed) {
        this.stateChangesAllowed = stateChangesAllowed;
    }

    public LifecycleStage getLifecycleStage() {
        return lifecycleStage;
    }

    public final void setLifecycleStage(LifecycleStage lifecycleStage) {
        this.lifecycleStage = lifecycleStage;
    }

    public void setInRequest(HttpServletRequest request) {
        // getFromRequest reads the context back from this same attribute.
        request.setAttribute(REQUEST_CONTEXT, this);
    }

    public static UIContext getFromRequest(HttpServletRequest servletRequest) {
        // Null if setInRequest was never called for this request.
        UIContext result = (UIContext) servletRequest.getAttribute(REQUEST_CONTEXT);
        return result;
    }

    public AppContext getAppContext() {
        // Normally set by setServletRequest; this lazy path covers contexts where that call did
        // not happen.
        if (appContext == null) {
            appContext = AppContext.getAppContext(request);
        }
        return appContext;
    }

    public ChangedControls getChangedControls() {
        return changedControls;
    }

    public void resetChangedControls() {
        // Replaces the whole collection; references obtained earlier still point to the old one.
        changedControls = new ChangedControls();
    }

    public UIControl getPortletTree() {
        return portletTree;
    }

    public void setPortletTree(UIControl portletTree) {
        this.portletTree = portletTree;
    }

    public Map<String, Object> getScopedCache(Class caller) {
        assert caller != null;
        // Keyed by the Class object, so each caller class gets one map that is shared by all its
        // calls on this context.
        Map<String, Object> scopedCache = scopedCaches.get(caller);
        if (scopedCache == null) {
            scopedCache = new HashMap<String, Object>();
            scopedCaches.put(caller, scopedCache);
        }
        return scopedCache;
    }

    public L10nResourceManager getL10nResourceManager() {
        return this.l10nResourceManager;
    }

    public void setL10nResourceManager(L10nResourceManager l10nResourceManager) {
        this.l10nResourceManager = l10nResourceManager;
    }

    public DomainPortInfo getDomainPortInfo() {
        return this.domainPortInfo;
    }

    public ServiceLevelManager getServiceLevelManager() {
        // Created on the first call, for the request's context path, and reused afterwards.
        if (this.serviceLevelManager == null) {
            ServiceLevelManagerFactory factory = ServiceLevelManagerFactory.getInstance();
            this.serviceLevelManager = factory.getServiceLevelManager(this.getServletRequest()
                    .getContextPath());
        }
        return this.serviceLevelManager;
    }

    public Locale getBundleLocale() {
        return this.bundleLocale;
    }

    /**
     * Keeps output away from the wrapped response: the writer and the stream both write to a
     * ServletOutputStreamImpl created here.
     */
    public static class BufferedResponse extends javax.servlet.http.HttpServletResponseWrapper {

        private ServletOutputStreamImpl outputStream;
        private PrintWriter writer;

        public BufferedResponse(HttpServletResponse response) {
            super(response);
        }

        /*
         * @see javax.servlet.ServletResponse#flushBuffer()
         */
        public void flushBuffer() throws IOException {

            // The wrapped response is flushed first and then this wrapper's writer; getWriter
            // creates the writer and stream if they do not exist yet.
            super.flushBuffer();

            // Flush the writer, maybe they used it to write to directly
            getWriter().flush();
        }

        /*
         * @see javax.servlet.ServletResponse#getWriter()
         */
        public PrintWriter getWriter() {

            // Created once; unlike the usual servlet rule, both the writer and the stream may be
            // used.
            if (writer == null) {

                // This will trigger the creation of outputStream
                try {
                    getOutputStream();
                    // Uses the response's character encoding; if that encoding is unsupported, the
                    // plain PrintWriter below uses the platform default.
                    writer = new PrintWriter(new OutputStreamWriter(outputStream,
                            this.getCharacterEncoding()));
                } catch (UnsupportedEncodingException e) {
                    if (debug.ON) {
                        debug.out(e);
                    }
                    writer = new PrintWriter(outputStream);
                }
            }
            return writer;
        }

        /*
         * @see javax.servlet.ServletResponse#getOutputStream()
         */
        public ServletOutputStreamImpl getOutputStream() {
            // Flushing pending writer text first keeps bytes in write order when the writer and
            // the stream are mixed.
            if (writer != null) {
                writer.flush();
            }
            if (outputStream == null) {
                outputStream = new ServletOutputStreamImpl();
            }
            return outputStream;
        }
    }

    public static class AjaxBufferedResponse extends BufferedResponse {

        /**
         * SimpleDateFormat is not thread-safe, so formatDateHeader locks on this shared instance;
         * it formats in the JVM default time zone.
         */
        private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
                "EEE, dd MMM yyyy HH:mm:ss zz", Locale.ENGLISH);
        
        private UIContext uiContext;
        private String contentType;
        /**
         * Records that a content type reached the capture scope during RENDER, so getContentType
         * reads it back from there.
         */
        private boolean renderContentTypeSet;

        public AjaxBufferedResponse(UIContext uiContext, HttpServletResponse response) {
            super(response);
            this.uiContext = uiContext;
            // The real response is fixed to this type; setContentType below never passes a type on
            // to it.
            response.setContentType("text/x-netuix-json-comment-filtered");
        }

        public void setContentType(String contentType) {

            LifecycleStage lifecycle = uiContext.getLifecycleStage();
            // During RENDER the type goes to the current header capture scope; if there is no
            // scope, the type is dropped.
            if (lifecycle == LifecycleStage.RENDER) {
                AjaxPortalBean.AjaxWindowBean scope = uiContext.getAjaxBean().getHeaderCaptureScope();
                if (scope != null) {
                    scope.setContentType(contentType);
                    renderContentTypeSet = true;
                }
            } else if (lifecycle.isBefore(LifecycleStage.RENDER)) {

                // This is set here just to handle early requests to getContentType()
                this.contentType = contentType;
            }
        }

        public String getContentType() {

            if (uiContext.getLifecycleStage() == LifecycleStage.RENDER && renderContentTypeSet) {
                AjaxPortalBean.AjaxWindowBean scope = uiContext.getAjaxBean().getHeaderCaptureScope();
                if (scope != null) {
                    String contentType = scope.getContentType();
                    // If the scope holds no type, the wrapped response's type is returned instead.
                    return (contentType != null) ? contentType : super.getContentType();
                }
            }
            // Otherwise returns the value kept before RENDER, which may be null.
            return this.contentType;
        }

        public boolean containsHeader(String header) {

            // During RENDER with a scope, only headers captured in that scope count.
            if (uiContext.getLifecycleStage() == LifecycleStage.RENDER) {
                AjaxPortalBean.AjaxWindowBean scope = uiContext.getAjaxBean().getHeaderCaptureScope();
                if (scope != null) {
                    return scope.containsHeader(header);
                }
            }

            return super.containsHeader(header);
        }

        public void setDateHeader(String header, long date) {
            // Turning the date into text sends date headers through setHeader, so they are
            // captured too. Example: 0 in a UTC JVM gives Thu, 01 Jan 1970 00:00:00 UTC.
            setHeader(header, formatDateHeader(date));
        }

        public void addDateHeader(String header, long date) {
            addHeader(header, formatDateHeader(date));
        }

        private String formatDateHeader(long date) {
            synchronized (DATE_FORMAT) {
                return DATE_FORMAT.format(new Date(date));
            }
        }

        public void setHeader(String name, String value) {

            if (uiContext.getLifecycleStage() == LifecycleStage.RENDER) {
                AjaxPortalBean.AjaxWindowBean scope = uiContext.getAjaxBean().getHeaderCaptureScope();
                if (scope != null) {
                    // A Content-Type header is captured through setContentType rather than as a
                    // plain header.
                    if ("Content-Type".equalsIgnoreCase(name)) {
                        setContentType(value);
                    } else {
                        scope.setHeader(name, value);
                    }
                }
            }

            // In every stage, RENDER included, the header is also set on the wrapped response.
            super.setHeader(name, value);
        }

        public void addHeader(String name, String value) {

            if (uiContext.getLifecycleStage() == LifecycleStage.RENDER) {
                AjaxPortalBean.AjaxWindowBean scope = uiContext.getAjaxBean().getHeaderCaptureScope();
                if (scope != null) {
                    if ("Content-Type".equalsIgnoreCase(name)) {
                        setContentType(value);
                    } else {
                        scope.addHeader(name, value);
                    }
                }
            }

            // As in setHeader, the wrapped response always receives the header as well.
            super.addHeader(name, value);
        }

        public void setIntHeader(String header, int value) {
            // Converted to text so the value goes through setHeader's capture.
            setHeader(header, Integer.toString(value));
        }

        public void addIntHeader(String header, int value) {
            addHeader(header, Integer.toString(value));
        }

        public void sendRedirect(String url) throws IOException {

            if (ajaxDebug.ON) {
                ajaxDebug.out("Setting up for redirect: " + url);
            }
            // No real redirect is sent: the URL is stored in a new redirect bean on the context's
            // Ajax bean, replacing any earlier one.
            AjaxPortalBean.AjaxRedirectBean ajaxRedirectBean = uiContext.getAjaxBean().new AjaxRedirectBean();
            ajaxRedirectBean.setUrl(url);
            uiContext.getAjaxBean().setAjaxRedirectBean(ajaxRedirectBean);

        }
    }

    public AjaxPortalBean getAjaxBean() {
        // Created on first use and kept for the life of this context.
        if (ajaxPortalBean == null) {
            ajaxPortalBean = new AjaxPortalBean(this);
        }
        return ajaxPortalBean;
    }

    public void setupRenderContext(UIControl control) {
        // Passes this context as both arguments to the helper.
        AjaxHelper.setupRenderContext(this, this, control);
    }
    
    public void teardownRenderContext(UIControl control) {
        AjaxHelper.teardownRenderContext(this, this, control);
    }
    
    
}
