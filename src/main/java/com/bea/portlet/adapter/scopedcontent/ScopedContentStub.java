package com.bea.portlet.adapter.scopedcontent;

import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.beehive.netui.pageflow.scoping.ScopedRequest;
import org.apache.beehive.netui.pageflow.scoping.ScopedResponse;
import org.apache.beehive.netui.pageflow.scoping.ScopedServletUtils;
import org.apache.struts.action.ActionForm;

/**
 * Runs the actions of scoped content (a page flow or a Struts module shown in a portlet) on the
 * portlet's scoped request, and keeps, per desktop and scope in the session, the page the
 * content shows and the request attributes its last action set. Get one from
 * {@link AdapterFactory}.
 */
public abstract class ScopedContentStub {
    protected static final Debug debug = Debug.getInstance(ScopedContentStub.class);

    /** Action path of a link to a page: the page is in the null action path parameter. */
    public static final String NULL_ACTION = "NULL_ACTION";
    /** Parameter (in the content's scope) holding the page of the null action. */
    public static final String NULL_ACTION_PATH = "null_action_path";

    /** Prefix of a link path that names an action rather than a page. */
    private static final String ACTION_OVERRIDE_PREFIX = "actionOverride:";

    /**
     * The full attribute adds the desktop and scope keys: desktop "d1" and scope "p1" give this
     * prefix plus "d1:p1".
     */
    private static final String STATE_ATTR = ScopedContentStub.class.getName() + ".state:";

    /**
     * The page the content shows after this render: the one its last action chose, or that of
     * the start action when the content has none yet (or <code>restart</code> is set). When no
     * action ran in this request, the refresh action runs if configured, and the attributes the
     * last action set are put back on the scoped request.
     *
     * @param request the portal's request
     * @param response the portal's response
     * @param requestState the content's state; its action path is set to the action run here
     * @param performedAction whether an action of the content already ran in this request
     * @param forwardedForm a form handed to an action run here, or null
     * @param formPopulated whether that form is filled already (it is then not filled from the
     *        request)
     * @param restart whether to run the start action even when the content shows a page
     * @return the page, or the redirect an action run here asked for
     */
    public ResponseState render(HttpServletRequest request, HttpServletResponse response,
            ServletContext servletContext, RequestState requestState, boolean performedAction,
            ActionForm forwardedForm, boolean formPopulated, boolean restart)
            throws IOException, ServletException, NoResolverException,
            ActionLookupFailedException, ActionException {
        // Reads without creating a session; a null state leads to the start action.
        KeptState kept = getKeptState(request, requestState, false);
        ScopedRequest scopedRequest =
                getScopedRequest(request, servletContext, requestState.getScopeKey());
        if (!performedAction) {
            String actionPath = null;
            // The start action runs on restart, or when the content has no page yet.
            boolean start = restart || kept == null || kept.page == null;
            if (start) {
                actionPath = getStartActionPath(scopedRequest, servletContext, requestState);
            } else if (requestState.getRefreshAction() != null) {
                actionPath = resolveActionPath(requestState.getRefreshAction(), scopedRequest,
                        servletContext, requestState);
            }
            if (actionPath != null) {
                // Set before executeAction, which reads the path from the request state.
                requestState.setActionPath(actionPath);
                ResponseState state = executeAction(request, response, servletContext,
                        requestState, forwardedForm, formPopulated);
                // executeAction already falls back to the previous page, so null here means the
                // start action chose no page and none was kept or current.
                if (start && !state.isRedirect() && state.getCurrentContentUri() == null) {
                    throw new ActionException("Action " + actionPath + " of "
                            + requestState.getContentUri() + " chose no page", null);
                }
                return state;
            }
        }
        // Reached when an action already ran, or when neither a start nor a refresh action exists
        // (content that is a page).
        ResponseState state = new ResponseState();
        if (kept != null && kept.page != null) {
            state.setCurrentContentUri(kept.page);
            state.setUpdatedModule(kept.module != null ? kept.module : requestState.getModule());
            // Kept attributes are restored only when no action ran in this request, since an
            // action that ran set fresh ones.
            if (!performedAction && kept.attributes != null) {
                kept.attributes.restore(scopedRequest);
                if (kept.attributes.isTransient()) {
                    // Transient attributes are dropped after the first restore and saved, so only
                    // one render sees them.
                    kept.attributes = null;
                    saveKeptState(request, requestState, kept);
                }
            }
        } else {
            // content that is a page itself, shown without an action
            state.setCurrentContentUri(requestState.getContentUri());
            state.setUpdatedModule(requestState.getModule());
        }
        return state;
    }

    /**
     * Runs the request state's action on the content's scoped request, with a response of its
     * own that records headers, redirects and errors. Afterwards the page it chose is the
     * content's page, and the attributes it set are kept as the persistence strategy says. The
     * null action only makes the page named by its parameter the content's page.
     *
     * @param request the portal's request
     * @param response the portal's response
     * @param forwardedForm a form handed to the action, or null
     * @param formPopulated whether that form is filled already
     * @return the page the action chose (the content's page when it chose none), or its
     *         redirect; with the headers it set
     * @throws NoResolverException when no page flow or module serves the action
     * @throws ActionLookupFailedException when it has no such action
     * @throws ActionException when the action failed or sent an error
     */
    public ResponseState executeAction(HttpServletRequest request, HttpServletResponse response,
            ServletContext servletContext, RequestState requestState, ActionForm forwardedForm,
            boolean formPopulated) throws IOException, NoResolverException,
            ActionLookupFailedException, ActionException {
        String actionPath = requestState.getActionPath();
        ScopedRequest scopedRequest =
                getScopedRequest(request, servletContext, requestState.getScopeKey());
        // An action always gets a state to write to, creating the session if needed; a new state
        // is stored only by saveKeptState.
        KeptState kept = getKeptState(request, requestState, true);
        // This is the page kept when the action chooses none.
        String previousPage = kept.page != null ? kept.page : requestState.getCurrentContentUri();
        ResponseState state = new ResponseState();
        // A default only: runAction may set the module the content ends in.
        state.setUpdatedModule(kept.module != null ? kept.module : requestState.getModule());

        // The null action runs nothing: no rewriters, no scoped response, and kept attributes stay
        // as they are.
        if (NULL_ACTION.equals(actionPath)) {
            String page = getNullActionPage(scopedRequest);
            if (page == null) {
                if (debug.ON) debug.out("Ignoring null action without a web content page");
                // A missing or rejected page leaves the content on its current page.
                page = previousPage;
            }
            state.setCurrentContentUri(page);
            kept.page = page;
            saveKeptState(request, requestState, kept);
            return state;
        }

        ActionRequest actionRequest = new ActionRequest(scopedRequest, requestState);
        ScopedResponse scopedResponse = new ScopedResponse(scopedRequest, response);
        String page;
        // Rewriters are registered only around runAction; finally removes them even when the
        // action throws.
        registerRewriters(scopedRequest);
        try {
            page = runAction(actionPath, actionRequest, scopedResponse, servletContext,
                    requestState, forwardedForm, formPopulated, state);
        } finally {
            unregisterRewriters(scopedRequest);
        }
        state.addResponseHeaders(scopedResponse.getHeaders());
        // Checked after the action returns; on an error the kept state is not updated.
        if (scopedResponse.isError()) {
            throw new ActionException(scopedResponse.getStatusCode(),
                    scopedResponse.getStatusMessage());
        }
        // A redirect returns before saving, so the content's page and kept attributes stay as they
        // were before the action.
        if (scopedResponse.didRedirect()) {
            state.setRedirect(true);
            state.setCurrentContentUri(scopedResponse.getRedirectURI());
            return state;
        }
        state.setCurrentContentUri(page != null ? page : previousPage);
        kept.page = state.getCurrentContentUri();
        kept.module = state.getUpdatedModule();
        // This replaces earlier kept attributes, so under session they last until the next action;
        // it is null under none.
        kept.attributes = PersistedRequestAttributes.capture(scopedRequest,
                scopedRequest.getOuterRequest(), requestState.getPersistenceStrategy());
        // Stored again even though the object came from the session, so replication sees the
        // change.
        saveKeptState(request, requestState, kept);
        return state;
    }

    /**
     * The response the content's pages write to: the scoped response of the scoped request,
     * one per request, so the headers they set can be read when rendering ends.
     */
    public ScopedResponse getScopedResponse(HttpServletResponse response,
            ScopedRequest scopedRequest) {
        return ScopedServletUtils.getScopedResponse(response, scopedRequest);
    }

    /**
     * The content's scoped request: one per portal request and scope key.
     */
    public ScopedRequest getScopedRequest(HttpServletRequest request,
            ServletContext servletContext, String scopeKey) {
        return ScopedServletUtils.getScopedRequest(request, null, servletContext, scopeKey);
    }

    /**
     * The web app path (without ".do") of an action given by name ("next", "next.do") or path
     * ("/m/next"); the null action stays as it is.
     */
    public abstract String resolveActionPath(String action, HttpServletRequest request,
            ServletContext servletContext, RequestState requestState);

    /**
     * The path of the action that starts the content, or null when the content is a page shown
     * as it is.
     */
    protected abstract String getStartActionPath(HttpServletRequest request,
            ServletContext servletContext, RequestState requestState);

    /**
     * Runs the action and returns the web app path of the page it chose, or null for none.
     * Sets the module the content is in afterwards on the response state.
     */
    protected abstract String runAction(String actionPath, ActionRequest request,
            ScopedResponse response, ServletContext servletContext, RequestState requestState,
            ActionForm forwardedForm, boolean formPopulated, ResponseState responseState)
            throws IOException, NoResolverException, ActionLookupFailedException,
            ActionException;

    /** Registers the content's URL rewriters on the scoped request while an action runs. */
    protected abstract void registerRewriters(ScopedRequest scopedRequest);

    protected abstract void unregisterRewriters(ScopedRequest scopedRequest);

    /**
     * Drops ".do" (and a query) and the "actionOverride:" of a link that names its action so
     * ("/m/actionOverride:next" is "/m/next"), and makes a leading "//" a single '/'.
     */
    protected static String normalizeActionPath(String action) {
        String path = action;
        // The query is cut before ".do" is checked, so "next.do?x=1" becomes "next".
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        if (path.endsWith(".do")) {
            path = path.substring(0, path.length() - ".do".length());
        }
        // The index just after the last '/', or 0 when there is none. The prefix is removed only
        // at the start of the last segment.
        int name = path.lastIndexOf('/') + 1;
        if (path.startsWith(ACTION_OVERRIDE_PREFIX, name)) {
            path = path.substring(0, name) + path.substring(name + ACTION_OVERRIDE_PREFIX.length());
        }
        // Any number of leading slashes collapse: "///m/next" gives "/m/next".
        while (path.startsWith("//")) {
            path = path.substring(1);
        }
        return path;
    }

    /**
     * The page the null action names, without the context path; null when it is missing or not
     * a web content page (outside the web app's content, or under WEB-INF or META-INF).
     */
    private static String getNullActionPage(ScopedRequest scopedRequest) {
        String page = scopedRequest.getParameter(NULL_ACTION_PATH);
        if (page == null) {
            return null;
        }
        try {
            // Decoding happens only when '%' is present, so a '+' in an undecoded path stays '+'.
            // A malformed escape makes the page rejected.
            if (page.indexOf('%') >= 0) {
                page = URLDecoder.decode(page, "UTF-8");
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return null;
        }
        String contextPath = scopedRequest.getOuterRequest().getContextPath();
        // The context path is stripped only when '/' follows it, so "/app" does not strip
        // "/apple/x"; a root context strips nothing.
        if (contextPath.length() > 0 && page.startsWith(contextPath + "/")) {
            page = page.substring(contextPath.length());
        }
        // After stripping, the page must be an absolute path in the web app.
        if (!page.startsWith("/")) {
            return null;
        }
        // Backslashes count as separators and ";..." path parameters are cut per segment, so
        // "/a/..;x/b" and "/WEB-INF;x/" are still rejected.
        for (String segment : page.replace('\\', '/').split("/")) {
            int param = segment.indexOf(';');
            if (param >= 0) {
                segment = segment.substring(0, param);
            }
            // Compared without case, so "web-inf" is rejected too.
            if (segment.equals("..") || segment.equalsIgnoreCase("WEB-INF")
                    || segment.equalsIgnoreCase("META-INF")) {
                return null;
            }
        }
        // The page is returned with any path parameters it had; they were ignored only for the
        // checks.
        return page;
    }

    private static String stateAttribute(RequestState requestState) {
        return STATE_ATTR + requestState.getDesktopScopeKey() + ":" + requestState.getScopeKey();
    }

    private static KeptState getKeptState(HttpServletRequest request, RequestState requestState,
            boolean create) {
        // Null only when create is false and the request has no session.
        HttpSession session = request.getSession(create);
        if (session == null) {
            return null;
        }
        Object kept = session.getAttribute(stateAttribute(requestState));
        // Anything else stored under the name is treated as absent.
        if (kept instanceof KeptState) {
            return (KeptState) kept;
        }
        return create ? new KeptState() : null;
    }

    /** Stores the state again, so session replication sees the change. */
    private static void saveKeptState(HttpServletRequest request, RequestState requestState,
            KeptState kept) {
        // Creates the session if needed, since executeAction may be the first to write state.
        request.getSession(true).setAttribute(stateAttribute(requestState), kept);
    }

    /**
     * What the session keeps of one content on one desktop.
     */
    private static final class KeptState implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Null until an action or the null action chose a page, which makes render run the start
         * action.
         */
        String page;
        String module;
        PersistedRequestAttributes attributes;
    }

    /**
     * The scoped request as an action sees it: parameters of the scope the request state
     * names (for a postback aimed at the content, unscoped ones too, so plain form fields fill
     * its form), and no include attributes of a page being rendered around it.
     */
    protected static class ActionRequest extends HttpServletRequestWrapper {
        private final ScopedRequest scopedRequest;
        private final String parameterScope;
        private final boolean unscopedParameters;

        ActionRequest(ScopedRequest scopedRequest, RequestState requestState) {
            super(scopedRequest);
            this.scopedRequest = scopedRequest;
            // Read once here, so later changes to the request state are not seen.
            this.parameterScope = requestState.getParameterScopeKey();
            this.unscopedParameters = requestState.isPostbackTarget();
        }

        /** The scoped request this one shows. */
        public ScopedRequest getScopedRequest() {
            return scopedRequest;
        }

        public String getParameter(String name) {
            String[] values = getParameterValues(name);
            // Returns the first value, or null when there is none.
            return values == null || values.length == 0 ? null : values[0];
        }

        public String[] getParameterValues(String name) {
            HttpServletRequest outer = scopedRequest.getOuterRequest();
            String[] values = outer.getParameterValues(
                    ScopedServletUtils.getScopedName(name, parameterScope));
            // The scoped name comes first; the unscoped name is used only for a postback target
            // and only when the scoped one is missing.
            if (values == null && unscopedParameters) {
                values = outer.getParameterValues(name);
            }
            return values;
        }

        public Map<String, String[]> getParameterMap() {
            Map<String, String[]> map = new LinkedHashMap<String, String[]>();
            Map<String, String[]> outer = scopedRequest.getOuterRequest().getParameterMap();
            // Unscoped parameters go in first, so on a clash the scoped value put after them wins.
            if (unscopedParameters) {
                map.putAll(outer);
            }
            String prefix = parameterScope == null ? "" : parameterScope;
            for (Map.Entry<String, String[]> entry : outer.entrySet()) {
                String name = entry.getKey();
                // Names starting with the scope key are copied with the key removed: scope "p1"
                // and "p1x" give "x". A name equal to the key itself is skipped.
                if (name.startsWith(prefix) && name.length() > prefix.length()) {
                    map.put(name.substring(prefix.length()), entry.getValue());
                }
            }
            return Collections.unmodifiableMap(map);
        }

        public Enumeration<String> getParameterNames() {
            // The names come from getParameterMap, so they follow the same rules.
            return Collections.enumeration(getParameterMap().keySet());
        }

        public Object getAttribute(String name) {
            // This hides the include attributes of a page the portal is rendering, so the action's
            // request is not taken for an include.
            if (name.startsWith("javax.servlet.include.")) {
                return null;
            }
            return super.getAttribute(name);
        }
    }
}
