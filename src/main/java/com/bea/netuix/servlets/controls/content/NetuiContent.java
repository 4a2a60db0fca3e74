/*
 * Abstract portal content control that runs scoped page-flow content inside a window. During
 * postback handling it raises the scoped action through a lazily created action handler. In
 * preRender it renders the scoped content and applies the resulting headers, redirect and current
 * content URI. beginRender and endRender wrap that work between registering and unregistering a
 * URL rewriter. Failures in the postback and preRender phases are stored in the exception field
 * rather than thrown, and beginRender rethrows them before anything is written. The nested
 * rewriter turns .do, actionOverride: and jsp links into postback URLs that carry a scoped
 * action-override parameter, and the inner context class exposes this control's fields to the
 * action handler.
 */
package com.bea.netuix.servlets.controls.content;

import com.bea.netuix.logging.INetUIxExceptionTextFormatter;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControlException;
import com.bea.netuix.nf.container.jsp.BufferedJspContext;
import com.bea.netuix.servlets.controls.portlet.PortletPresentationContext;
import com.bea.netuix.servlets.controls.window.Window;
import com.bea.netuix.servlets.controls.window.WindowCapabilities;
import com.bea.netuix.servlets.controls.window.WindowMode;
import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.util.FrameworkContext;
import com.bea.netuix.util.FrameworkUrlConstants;
import com.bea.p13n.util.debug.Debug;
import com.bea.portlet.PostbackURL;
import com.bea.portlet.StandalonePortletURL;
import com.bea.portlet.adapter.NetuiActionHandler;
import com.bea.portlet.adapter.NetuiActionHandlerContext;
import com.bea.portlet.adapter.scopedcontent.ActionException;
import com.bea.portlet.adapter.scopedcontent.ActionLookupFailedException;
import com.bea.portlet.adapter.scopedcontent.NoResolverException;
import com.bea.portlet.adapter.scopedcontent.PersistedRequestAttributes;
import com.bea.portlet.adapter.scopedcontent.RequestState;
import com.bea.portlet.adapter.scopedcontent.ResponseState;
import com.bea.portlet.adapter.scopedcontent.ScopedContentStub;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.beehive.netui.core.urls.MutableURI;
import org.apache.beehive.netui.core.urls.URLType;
import org.apache.beehive.netui.pageflow.scoping.ScopedRequest;
import org.apache.beehive.netui.pageflow.scoping.ScopedResponse;
import org.apache.beehive.netui.pageflow.scoping.ScopedServletUtils;
import org.apache.struts.action.ActionForm;

abstract public class NetuiContent extends JspContent {
    static protected Debug debug = Debug.getInstance(NetuiContent.class);
    static final protected INetUIxExceptionTextFormatter textFormatter =
        NetUIxExceptionTextFormatterFactory.getFormatter();
    /**
     * The rewriter class has no fields, so this single shared instance can serve every control.
     */
    static final protected NetuiContentURLRewriter NETUI_CONTENT_URL_REWRITER_INSTANCE = new NetuiContentURLRewriter();
    /**
     * getAction falls back to this same value when no action is set, and preRender compares
     * against it to decide whether a render-phase redirect is worth a warning.
     */
    static final public String DEFAULT_ACTION = "begin";

    // form parameter used to override the action performed for a request
    final static protected String ACTION_OVERRIDE_PARAM_SUFFIX = "_actionOverride";
    /**
     * Splitting a query such as "a=1&amp;b=2" on '&' leaves the item "amp;b=2", so the rewriter
     * strips this prefix from the start of each item.
     */
    final static protected String XML_AMP_ENTITY = "amp;";
    /**
     * Jsp links are given this action name, and createActionURLInternal leaves it unprefixed by
     * the module path.
     */
    final static protected String NULL_ACTION = "NULL_ACTION";
    /**
     * Unscoped name of the parameter that carries a jsp link's path, with its slashes encoded.
     */
    final static protected String NULL_ACTION_PATH = "null_action_path";

    /**
     * Cache for getPortletId. preRender resets it to null so the id is rebuilt from the window's
     * current mode on each render.
     */
    protected String portletId = null;
    protected String action = null;
    /**
     * Set by the action handler through the context. While it is non-null it takes precedence in
     * getContentUri, and raiseChangeEvents promotes it to the current content URI.
     */
    protected String inProgressUri = null;
    /**
     * Stays null until setListenTo runs, so getListenTo requires setListenTo to have been called
     * first.
     */
    protected ArrayList listenTo = null;
    /**
     * Failures from raiseScopedAction and preRender are recorded here instead of thrown.
     * checkPreRenderExceptions turns them into an exception at the start of beginRender.
     */
    protected Throwable exception = null;
    /**
     * Passed to raiseThrowable. preRender turns it off when no page flow resolves the URI.
     */
    protected boolean showStackTraceOnException = true;
    /**
     * Set by the action handler through the context. It is passed to the render call and decides
     * whether a render-phase redirect warning is logged.
     */
    protected boolean performedAction = false;
    protected String refreshAction = null;
    /**
     * Replaced wholesale by setRequestAttrPersistence; the handler reads it through the context.
     */
    protected PersistedRequestAttributes.Strategy requestAttrPersistence =
            new PersistedRequestAttributes.Strategy();
    protected boolean skipPreRenderIfNotDisplayed = false;

    private NetuiActionHandler netuiActionHandler;

    /**
     * Creates the handler on first use through the subclass factory. Every later call returns that
     * same instance.
     */
    protected NetuiActionHandler getNetuiActionHandler() {
        if (this.netuiActionHandler == null) {
            this.netuiActionHandler = createNetuiActionHandler();
        }
        return this.netuiActionHandler;
    }

    protected abstract NetuiActionHandler createNetuiActionHandler();
    /**
     * Raises the scoped action without an overriding action name or form.
     * @param handleJspContent value returned if raising the action fails
     * @param inHandlePostback whether this is called while handling postback data
     */
    public boolean raiseScopedAction(final boolean handleJspContent, final boolean inHandlePostback) {
        return raiseScopedAction(null, null, handleJspContent, inHandlePostback, null, false);
    }

    /**
     * @param actionName overriding action name
     * @param sourcePortletLabel messager source
     * @param handleJspContent value returned if raising the action fails
     * @param inHandlePostback whether this is called while handling postback data
     * @param forwardedForm form forwarded to the action
     * @param formPopulated whether the forwarded form is already populated
     * @return the action handler's result, or handleJspContent on failure
     */
    public boolean raiseScopedAction(
        final String actionName, final String sourcePortletLabel,
        final boolean handleJspContent, final boolean inHandlePostback,
        final ActionForm forwardedForm, final boolean formPopulated) {

        try {
            // Delegates to the handler, passing the desktop unique id and the servlet context.
            // Each caught exception is stored in the exception field, and the caller's
            // handleJspContent flag is returned unchanged, so the failure surfaces later in
            // beginRender.
            return getNetuiActionHandler().raiseScopedAction(actionName, sourcePortletLabel, getContext().getDesktopUniqueId(), handleJspContent,
                    inHandlePostback, forwardedForm, this.getServletContext(), formPopulated);
        }
        catch (IOException ioe) {
            // Only the I/O message is kept in the wrapping control exception.
            this.exception = new UIControlException(ioe.getMessage());
            return handleJspContent;
        }
        catch (NoResolverException nre) {
            // No page flow resolves the requested URI. The message is built from the portlet id
            // and that URI.
            this.exception = new UIControlException(this.textFormatter
                    .noJpfForUri(getPortletId(), nre.getUri()));
            return handleJspContent;
        }
        catch (ActionLookupFailedException alfe) {
            // Lookup failures are logged under the task name "handlePostbackData" as well as being
            // stored.
            NetUIxLoggerFactory.getLogger().logTaskException("handlePostbackData",
                getClass().getName(), alfe);
            this.exception = alfe;
            return handleJspContent;
        }
        catch (ActionException ae) {
            this.exception = ae;
            return handleJspContent;
        }
    }

    /**
     * Override superclass method to additionally do scoped action raising.
     * @param newValue
     * @return
     */
    protected boolean handlePostbackData(final String newValue) {
        boolean handleJspContent = false;
        // The superclass result only serves as the fallback returned if raising the action fails.
        // For example, if the superclass returns true and the handler returns false, the method
        // returns false.
        if (super.handlePostbackData(newValue)) {
            handleJspContent = true;
        }
        handleJspContent = raiseScopedAction(handleJspContent, true);
        return handleJspContent;
    }

    protected void handleRedirect(final HttpServletResponse httpResponse,
            final String contentUri) throws IOException {
        // Flags the UI context to abort its lifecycle before the redirect is sent.
        getContext().setAbortLifecycle(true);
        httpResponse.sendRedirect(contentUri);
    }

    protected abstract UIControlException assembleExecuteActionException(final String actionName,
            final Throwable cause);

    /**
     * Fires the window events and, unless the window mode was updated, makes the
     * in-progress uri the current content uri.
     */
    protected void raiseChangeEvents() {
        if (getWindow() != null) {
            // Events fire before the mode check below. When a window's mode was updated, the
            // current content URI is left as it was; with no window, the in-progress URI, even
            // null, always becomes current.
            getWindow().fireEvents();
        }

        if (getWindow() == null || !getWindow().modeWasUpdated()) {
            super.setCurrentContentUri(this.inProgressUri);
        }
    }

    //*********************************************
    // UIControl impl
    //*********************************************

    protected void preRender() {
        // The superclass preRender always runs, even when the rest of this method is skipped.
        super.preRender();

        // getWindow is dereferenced here without a null check, so a window must be present
        // whenever skipPreRenderIfNotDisplayed is true.
        if (skipPreRenderIfNotDisplayed && !getWindow().isDisplayedFull()) {
            // if configured, skip the prerender flow when not in full display mode
            return;
        }

        if (!isVisible() || !isParentWindowVisible()) {
            // nothing to render when not visible
            return;
        }

        // reset the cached portlet id
        this.portletId = null;

        try {

            // setup request state
            final RequestState requestState = new RequestState();
            // The two null arguments leave any overriding action and form unset for the render
            // pass.
            getNetuiActionHandler().setupRequestState(requestState, null, null);

            // using desktop id for the desktop scope key
            requestState.setDesktopScopeKey(getContext().getDesktopUniqueId());

            // The performedAction flag tells the render whether an action already ran during this
            // request.
            final ResponseState responseState =
                getScopedContentStub().render(getHttpRequest(), getHttpResponse(),
                        getContext().getServletContext(), requestState, this.performedAction,
                        null, false, false);

            // netuix_redirect_warning_map holds the scope keys for which a redirect during the
            // render phase is already known; only log the warning if this scope key is not in it
            if ((!this.performedAction || getAction().equals(DEFAULT_ACTION))
                    && responseState.isRedirect()) {
                HashMap netuixRedirectWarningMap =
                     (HashMap) getHttpRequest().getAttribute("netuix_redirect_warning_map");
                // The warning is logged only when no action was performed, or the action is
                // "begin", and the response is a redirect whose scope key is absent from the
                // request's warning map. Only the map's keys are consulted.
                if ( (netuixRedirectWarningMap == null) || !(netuixRedirectWarningMap.containsKey(requestState.getScopeKey()))) {
                    NetUIxLoggerFactory.getLogger().redirectDuringRenderPhase(
                            responseState.getCurrentContentUri());
                }
            }

            // Headers, the redirect and the new current content URI are applied whether or not a
            // warning was logged.
            handlePreRenderResponseState(responseState);
        }
        catch (NoResolverException nre) {
            this.showStackTraceOnException = false;
            this.exception =
                new UIControlException(this.textFormatter.noJpfForUri(getPortletId(), nre
                        .getUri()));
        }
        catch (ActionException ae) {
            // Action failures are printed to the debug log only when debugging is on.
            if (debug.ON) debug.out(ae);
            this.exception = ae;
        }
        catch (ActionLookupFailedException alfe) {
            this.exception = alfe;
        }
        catch (IOException ioe) {
            // As with servlet failures below, only the message is kept.
            this.exception = new UIControlException(ioe.getMessage());
        }
        catch (ServletException se) {
            this.exception = new UIControlException(se.getMessage());
        }
    }

    public boolean beginRender(final Writer writer) throws IOException, UIControlException {
        // A stored failure from postback or preRender is raised before any request wrapping or
        // output.
        checkPreRenderExceptions();
        final ServletContext servletContext = getContext().getServletContext();
        final ScopedRequest request =
            getScopedRequest(getHttpRequest(), servletContext);
        // The desktop id is exposed to the scoped content as a request attribute.
        request.setAttribute("BEA_SCCS_desktop_id", getContext().getDesktopUniqueId());

        // register jpf url rewriter
        registerURLRewriter(request);

        // update request uri
        final String contentURI = getCurrentContentUri();
        if (contentURI != null) {
            // The content URI must start with "/", since the request URI is formed by
            // concatenation, for example "/app" + "/pf/page.jsp" gives "/app/pf/page.jsp".
            assert contentURI.startsWith("/") : contentURI;
            request.setRequestURI(request.getOuterRequest().getContextPath() + contentURI);
        }

        // allow subclasses to do additional things
        beginRenderExtra(writer, servletContext, request);

        // continue with JspContent#beginRender
        return super.beginRender(writer);
    }

    /**
     * Allows subclasses to do stuff after we have wrapped the request but before this flow
     * continues. By default, nothing is done.
     *
     * @param writer
     * @param servletContext
     * @param request
     */
    protected void beginRenderExtra(Writer writer, ServletContext servletContext, ScopedRequest request) {
        // do nothing, subclasses extend if they need to
    }

    public void endRender(final Writer writer) throws IOException, UIControlException {
        final ServletContext servletContext = getContext().getServletContext();
        // The scoped request is looked up again through the handler rather than carried over from
        // beginRender.
        ScopedRequest request =
            getScopedRequest(getHttpRequest(), servletContext);
        final ScopedResponse response =
            getScopedContentStub().getScopedResponse(getHttpResponse(), request);

        // Headers the scoped content set on its scoped response are copied to the real response.
        // Then the rewriter registered in beginRender is unregistered.
        transferHeaders(response.getHeaders(), getContext().getServletResponse());
        unregisterURLRewriter(request);
        super.endRender(writer);
    }

    protected void checkPreRenderExceptions() throws UIControlException, IOException {
        // The field is never cleared in this class, so once set, every later call throws again.
        if (this.exception != null) {
            raiseThrowable(getContentUri(), this.exception.getMessage(), this.exception,
                    this.showStackTraceOnException);
            throw new UIControlException(this.exception);
        }
    }

    /**
     * Called in beginRender and paired with unregisterURLRewriter in endRender.
     */
    protected abstract void registerURLRewriter(final HttpServletRequest request);
    protected abstract void unregisterURLRewriter(final HttpServletRequest request);

    protected String getPortletId() {
        // In the VIEW mode the id is the window label. Other modes append "_" and the mode name,
        // so a window labelled w1 in a mode named edit gets "w1_edit". Without a window, the
        // control's unique id is used.
        if(this.portletId == null) {
            Window window = getWindow();
            if (window != null) {
                WindowMode wMode = window.getWindowMode();
                if(wMode.getName().equals(WindowCapabilities.VIEW.getName())) {
                    this.portletId = getWindow().getLabel();
                } else {
                    this.portletId = window.getLabel() + "_" + wMode.getName();
                }
            } else {
                this.portletId = getUniqueId();
            }
        }
        return this.portletId;
    }

    public String getContentUri() {
        String tContentUri;
        // An action in progress overrides the configured content URI.
        if (this.inProgressUri != null) {
            tContentUri = this.inProgressUri;
        }
        else {
            tContentUri = super.getContentUri();
        }
        return tContentUri;
    }

    /**
     * Always returns the configured URI, ignoring any in-progress URI.
     */
    public String getControlContentUri() {
        return super.getContentUri();
    }

    public String getAction() {
        // Unlike the inner context's getAction, this never returns null.
        return this.action != null ? this.action : "begin";
    }

    public void setAction(final String action) {
        this.action = action;
    }

    public String getRefreshAction() {
        return this.refreshAction;
    }

    public void setRefreshAction(final String refreshAction) {
        this.refreshAction = refreshAction;
    }

    public String getRequestAttrPersistence() {
        return this.requestAttrPersistence.getStrategyName();
    }

    public void setRequestAttrPersistence(final String strategy) {
        // Each call builds a new strategy from the given name.
        requestAttrPersistence = new PersistedRequestAttributes.Strategy(strategy);
    }

    public boolean getSkipPreRenderIfNotDisplayed() {
        return skipPreRenderIfNotDisplayed;
    }

    public void setSkipPreRenderIfNotDisplayed(boolean skipPreRenderIfNotDisplayed) {
        this.skipPreRenderIfNotDisplayed = skipPreRenderIfNotDisplayed;
    }

    public String getListenTo() {
        // Joins the labels with single commas, so after setListenTo("a, b") this returns "a,b".
        final StringBuilder sb = new StringBuilder();
        int i = 0;
        for (final Iterator itr = listenTo.iterator(); itr.hasNext();) {
            if (i > 0) {
                sb.append(",");
            }
            final String label = (String) itr.next();
            sb.append(label);
            i++;
        }
        return sb.toString();
    }

    public void setListenTo(final String listenToS) {
        this.listenTo = new ArrayList();
        // Spaces and commas both delimit, and empty tokens are dropped, so "w1, w2,,w3" yields
        // three labels.
        final StringTokenizer st = new StringTokenizer(listenToS, " ,", false);
        while (st.hasMoreTokens()) {
            this.listenTo.add(st.nextToken());
        }
    }


    /**
     * These helpers delegate to the action handler. Only getResponse can be overridden.
     */
    final protected HttpServletRequest getRequest(final HttpServletRequest realRequest,
            final ServletContext servletContext) {
        return getNetuiActionHandler().getRequest(realRequest, servletContext);
    }

    final protected ScopedRequest getScopedRequest(HttpServletRequest realRequest, ServletContext servletContext) {
        return getNetuiActionHandler().getScopedRequest(realRequest, servletContext);
    }

    final protected HttpServletRequest getUpdatedRequest(final HttpServletRequest realRequest,
            final ServletContext servletContext) {
        return getNetuiActionHandler().getUpdatedRequest(realRequest, servletContext);
    }

    protected HttpServletResponse getResponse(final HttpServletResponse realResponse,
            HttpServletRequest request) {
        return getNetuiActionHandler().getResponse(realResponse, request);
    }

    final protected HttpServletResponse getUpdatedResponse(final HttpServletResponse realResponse,
            final HttpServletRequest request) {
        return getNetuiActionHandler().getUpdatedResponse(realResponse, request);
    }

    protected abstract String appendModulePath(final HttpServletRequest request,
            final ServletContext servletContext, final String path);

    protected void handlePreRenderResponseState(final ResponseState responseState)
            throws IOException {
        final UIContext context = getContext();
        // Headers are transferred before any redirect is sent, and the current content URI is
        // updated even after a redirect.
        transferHeaders(responseState.getResponseHeaders(), context.getServletResponse());
        if (responseState.isRedirect()) {
            handleRedirect(getHttpResponse(), responseState.getCurrentContentUri());
        }
        super.setCurrentContentUri(responseState.getCurrentContentUri());
    }

    protected HttpServletResponse getHttpResponse() {
        return getContext().getServletResponse();
    }

    protected HttpServletRequest getHttpRequest() {
        return getContext().getServletRequest();
    }

    protected ServletContext getServletContext() {
        return getContext().getServletContext();
    }

    protected abstract ScopedContentStub getScopedContentStub();

    protected boolean isParentWindowVisible() {
        Window parentWindow = getWindow();
        if (parentWindow != null) {
            return parentWindow.isVisible();
        }
        // Without a window, content is treated as visible.
        return true; //we default to rendering the content.
    }

    /**
     * Converts links inside scoped content into portal URLs that route through the control.
     */
    static protected class NetuiContentURLRewriter {

        public String rewriteURL(final ServletContext context, final ServletRequest srequest,
                final ServletResponse response, MutableURI uri, String type, String module, String NULL_ACTION,
                String NULL_ACTION_PATH) {
            // Update the URL
            UpdateURLContextImpl updateURLContext = new UpdateURLContextImpl(uri);
            // The URL is updated through the framework context, and commit writes those changes
            // into uri before it is turned into a string.
            FrameworkContext.updateURL(srequest, updateURLContext);
            updateURLContext.commit();
            // getting the string value of the URL
            String url = uri.getURIString(MutableURI.getDefaultContext());
            String anchor = null;
            // remove the #anchor if we have one.
            String temp = url;
            // Everything from the first '#' is removed and appended again to the result.
            int hash = temp.indexOf('#');
            if (hash >= 0) {
                anchor = temp.substring(hash);
                url = url.substring(0, hash);
            }

            // checking for query params
            int queryStart = url.indexOf('?');
            // The path ends at whichever comes first of ';' or '?', and the query is everything
            // after '?'. For example, "/app/pf/go.do;jsessionid=x?a=1" gives the path
            // "/app/pf/go.do" and the query "a=1".
            int sessionStringStart = url.indexOf(';');
            String path = url, query = "";
            // the url may carry a session id as well as query params; the path ends before either
            if (sessionStringStart != -1) {
                if (queryStart != -1) {
                    if (sessionStringStart < queryStart) {
                        path = url.substring(0, sessionStringStart);
                    }
                    else {
                        path = url.substring(0, queryStart);
                    }
                }
                else {
                    path = url.substring(0, sessionStringStart);
                }
            }
            else {
                if (queryStart != -1) {
                    path = url.substring(0, queryStart);
                }
            }
            if (queryStart != -1) {
                query = url.substring(queryStart + 1);
            }
            final ScopedRequest scopedRequest = ScopedServletUtils.unwrapRequest(srequest);
            assert scopedRequest != null : srequest.getClass().getName();
            String portletID = (String) scopedRequest.getScopeKey();
            assert portletID != null;

            // actions, action overrides and jsps are handled like an action => do actionoverride
            // to make the request work like an action
            String rs;
            // Only these link forms are rewritten into postback URLs; any other URL is returned as
            // it was.
            if (path.endsWith(".do") || path.startsWith("actionOverride:")
                    || path.endsWith("jsp")) {

                // For "/app/pf/go.do", actionStart is 7 and actionEnd is 10, so the action is
                // "go".
                final int actionStart = path.lastIndexOf('/');
                boolean wasJsp = false;
                String action;
                int actionEnd;
                if (path.endsWith(".do")) {
                    actionEnd = path.lastIndexOf(".do");
                    action = path.substring(actionStart + 1, actionEnd);
                }
                else if (path.endsWith("jsp")) {
                    action = NULL_ACTION;
                    wasJsp = true;
                }
                else // must be actionOverride
                {
                    action = path.substring(actionStart + 1);
                }

                if (action == null) {
                    // no action
                    String rs1 = url;

                    if (anchor != null) {
                        rs1 += anchor;
                    }
                    return rs1;
                }
                // The original uri is passed so that a jpfScopeID parameter on it selects a
                // standalone URL.
                PostbackURL actionUrl =
                    createActionURLInternal(srequest, response, action, module, context,
                            type, NULL_ACTION, uri);
                // The query is split on '&'. A leading "amp;" is stripped so that "a=1&amp;b=2"
                // yields "a=1" and "b=2". Names are scoped with rewriteName and values are kept as
                // given. Each item splits at its first '='.
                StringTokenizer tok = new StringTokenizer(query, "&");

                // parameters without a value are added with a null value
                while (tok.hasMoreElements()) {
                    String queryItem = tok.nextToken();
                    // check for xml entity
                    if (queryItem.startsWith(XML_AMP_ENTITY)) {
                        // The prefix is checked per item, so both "&" and "&amp;" separated
                        // queries give the same items.
                        queryItem = queryItem.substring(XML_AMP_ENTITY.length());
                    }
                    int eq = queryItem.indexOf('=');
                    // do not duplicate action override
                    if (queryItem.startsWith(ACTION_OVERRIDE_PARAM_SUFFIX)) {
                        // createActionURLInternal already adds a scoped action-override parameter,
                        // so an incoming one is dropped.
                        continue;
                    }
                    if (eq != -1) {
                        // The split is at the first '=', so "a=1=2" gives the name "a" with the
                        // value "1=2".
                        actionUrl.addParameter(rewriteName(context, srequest, queryItem
                                .substring(0, eq)), queryItem.substring(eq + 1), false, false);
                    }
                    else {
                        actionUrl.addParameter(rewriteName(context, srequest, queryItem), null,
                                false, false);
                    }
                }
                // jsps carry their path in a null_action_path parameter
                if (wasJsp) {
                    String scopedName = rewriteName(context, srequest, NULL_ACTION_PATH);
                    // The path parameter is added only if the query did not already supply it
                    // under its scoped name.
                    if (actionUrl.getParameter(scopedName) == null) {
                        HttpServletRequest hRequest = (HttpServletRequest) srequest;
                        String appPath = hRequest.getContextPath();
                        String paramPath = path;
                        if (paramPath.startsWith(appPath)) {
                            paramPath = paramPath.substring(appPath.length());
                        }
                        // The context path is stripped and the slashes encoded, so
                        // "/app/pf/page.jsp" under the context "/app" becomes "%2Fpf%2Fpage.jsp".
                        paramPath = paramPath.replaceAll("/", "%2F");
                        actionUrl.addParameter(scopedName, paramPath, false, false);
                    }
                }
                rs = actionUrl.toString();
            }

            // else just return the URL back
            else {
                rs = url;
            }

            // if we had an anchor, add it back on the end.
            if (anchor != null) {
                rs += anchor;
            }

            if (debug.ON) debug.out("Rewritten URL = " + rs);

            return rs;
        } // end rewriteURL

        /**
         * Create a URL that is an action.
         * @param actionIn a String that represents the action that should be created in the postback URL.  It
         * can be either a simple action name, which is prefixed with the module, or a path that starts with a "/".
         * @param context
         * @param type
         * @param originalURI
         * @return the action url
         */
        public PostbackURL createActionURLInternal(final ServletRequest request,
                final ServletResponse response, final String actionIn, String module, final ServletContext context,
                final String type, final String NULL_ACTION, final MutableURI originalURI) {
            final HttpServletRequest servletRequest = (HttpServletRequest) request;
            final HttpServletResponse servletResponse = (HttpServletResponse) response;

            String action = actionIn;
            if (action.endsWith(".do")) {
                // A trailing ".do" is removed. A relative name gets the module prefix, so "go" in
                // the module "/pf" becomes "/pf/go", and in the module "/" it becomes "/go".
                action = action.substring(0, action.lastIndexOf(".do"));
            }
            if (!action.equals(NULL_ACTION) && !action.startsWith("/")) {
                action = ("/".equals(module) ? "" : module) + "/" + action;
            }
            final PostbackURL url;

            // the original url carries a jpfScopeID
            if (originalURI != null && originalURI.getParameter("jpfScopeID") != null) {
                // URLs from scoped content that carry a jpfScopeID become content-only standalone
                // portlet URLs, with the action in _nfpsid.
                StandalonePortletURL standAloneUrl =
                    StandalonePortletURL.createStandalonePortletURL((HttpServletRequest) request,
                            (HttpServletResponse) response);
                standAloneUrl.addParameter("_nfpsid", action);
                standAloneUrl.setContentOnly(true);

                // always start in full content mode
                standAloneUrl.setContentMode(StandalonePortletURL.ContentMode.FULL);

                url = standAloneUrl;
            }
            else {

                url = PostbackURL.createPostbackURL(servletRequest, servletResponse);
                // reuse the window information that came in on the request
                final PortletPresentationContext portletPresentationContext = PortletPresentationContext
                        .getPortletPresentationContext((HttpServletRequest) request);
                // we may not be in a standalone request at all
                if (portletPresentationContext != null) {
                    // The window label is carried over only when a presentation context exists on
                    // the request.
                    url.addParameter("_windowLabel", portletPresentationContext
                                    .getInstanceLabel());
                }
            }
            // Both URL kinds get the action-override parameter under its scoped name.
            url.addParameter(rewriteName(context, request, ACTION_OVERRIDE_PARAM_SUFFIX), action,
                    false, true);

            // The template is looked up by URL template type; when none is found, the URL keeps
            // its default.
            String template = AppDescriptor.getInstance().getJPFUrlTemplateRef(type);

            if (template != null)
                url.setTemplate(template);
            return url;
        }

        private boolean isPortalParam(final String name) {
            // Names reserved by the portal framework must not be scoped.
            boolean rb = FrameworkUrlConstants.getAllReservedParameters().contains(name);
            return rb;
        }

        public String rewriteName(final ServletContext servletContext,
                final ServletRequest request, final String name) {
            // Reserved portal parameters get an empty prefix; all other names are scoped with the
            // request's scope key.
            final String scopeKey = getNamePrefix(servletContext, request, name);
            assert scopeKey != null;
            return ScopedServletUtils.getScopedName(name, scopeKey);
        }

        public String getNamePrefix(final ServletContext servletContext,
                final ServletRequest request, final String name) {
            if (isPortalParam(name)) // skip portal params
            {
                return "";
            }
            final ScopedRequest scopedRequest = ScopedServletUtils.unwrapRequest(request);
            assert scopedRequest != null : request.getClass().getName();
            final String scopeKey = (String) scopedRequest.getScopeKey();
            return scopeKey;
        }
    }

    static public String convertUrlTemplateType(URLType urlType, boolean needsToBeSecure) {
        // Maps a URL type and security flag to a template type name, for example ACTION with
        // needsToBeSecure gives "secure-action". Any other URL type yields null.
        String urlTemplateType = null;

        if (urlType.equals(URLType.ACTION) && !needsToBeSecure) {
            urlTemplateType = "action";
        } else if (urlType.equals(URLType.ACTION) && needsToBeSecure) {
            urlTemplateType = "secure-action";
        } else if (urlType.equals(URLType.RESOURCE) && !needsToBeSecure) {
            urlTemplateType = "resource";
        } else if (urlType.equals(URLType.RESOURCE) && needsToBeSecure) {
            urlTemplateType = "secure-resource";
        }

        return urlTemplateType;
    }

    /**
     * Exposes this control's state to the action handler. getAction returns the raw field, which
     * may be null. getContentUri and setCurrentContentUri go to the superclass, bypassing the
     * in-progress URI override.
     */
    protected abstract class NetuiActionHandlerContextImpl implements NetuiActionHandlerContext {
        public ServletContext getServletContext() {
            return NetuiContent.this.getContext().getServletContext();
        }

        public HttpServletRequest getHttpRequest() {
            return NetuiContent.this.getContext().getServletRequest();
        }

        public HttpServletResponse getHttpResponse() {
            return NetuiContent.this.getContext().getServletResponse();
        }

        public String getPortletId() {
            return NetuiContent.this.getPortletId();
        }

        public ArrayList getListenTo() {
            return NetuiContent.this.listenTo;
        }

        public String getAction() {
            return NetuiContent.this.action;
        }

        public String getRefreshAction() {
            return NetuiContent.this.refreshAction;
        }

        public PersistedRequestAttributes.Strategy getPersistedRequestAttributesStrategy() {
            return NetuiContent.this.requestAttrPersistence;
        }

        public void setPerformedAction(boolean performedAction) {
            NetuiContent.this.performedAction = performedAction;
        }

        public String getContentUri() {
            return NetuiContent.super.getContentUri();
        }

        public String getCurrentContentUri() {
            return NetuiContent.this.getCurrentContentUri();
        }

        public void setCurrentContentUri(String uri) {
            NetuiContent.super.setCurrentContentUri(uri);
        }

        public String getInProgressUri() {
            return NetuiContent.this.inProgressUri;
        }

        public void setInProgressUri(String uri) {
            NetuiContent.this.inProgressUri = uri;
        }

        public void transferHeaders(Map headers) {
            NetuiContent.this.transferHeaders(headers, NetuiContent.this.getContext().getServletResponse());
        }

        public void handleRedirect(String uri) throws IOException {
            NetuiContent.this.handleRedirect(NetuiContent.this.getContext().getServletResponse(), uri);
        }

        public ScopedContentStub getScopedContentStub() {
            return NetuiContent.this.getScopedContentStub();
        }

        public HttpServletRequest getUpdatedRequest(HttpServletRequest realRequest,
                ScopedRequest scopedRequest, ServletContext servletContext) {
            // When the real request is a buffered JSP request, the scoped wrapper is re-pointed at
            // it. This requires the scoped request to be an HttpServletRequestWrapper; otherwise
            // it is returned unchanged.
            if (realRequest instanceof BufferedJspContext.BufferedRequest) {
                HttpServletRequestWrapper wrappedScopedRequest = (HttpServletRequestWrapper) scopedRequest;
                wrappedScopedRequest.setRequest(realRequest);
            }

            return scopedRequest;
        }

        public HttpServletResponse getUpdatedResponse(HttpServletResponse realResponse,
                ScopedResponse scopedResponse, HttpServletRequest request) {
            // The same re-pointing applies to buffered responses, which requires the scoped
            // response to be an HttpServletResponseWrapper.
            if (realResponse instanceof BufferedJspContext.BufferedResponse) {
                HttpServletResponseWrapper wrappedScopedResponse = (HttpServletResponseWrapper) scopedResponse;
                wrappedScopedResponse.setResponse(realResponse);
            }

            return scopedResponse;
        }
    }
}
