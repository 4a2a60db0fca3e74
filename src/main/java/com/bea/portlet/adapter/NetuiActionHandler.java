package com.bea.portlet.adapter;

import com.bea.p13n.util.debug.Debug;
import com.bea.portlet.adapter.scopedcontent.ActionException;
import com.bea.portlet.adapter.scopedcontent.ActionLookupFailedException;
import com.bea.portlet.adapter.scopedcontent.NoResolverException;
import com.bea.portlet.adapter.scopedcontent.RequestState;
import com.bea.portlet.adapter.scopedcontent.ResponseState;
import com.bea.portlet.adapter.scopedcontent.ScopedContentStub;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.beehive.netui.pageflow.scoping.ScopedRequest;
import org.apache.beehive.netui.pageflow.scoping.ScopedResponse;
import org.apache.beehive.netui.pageflow.scoping.ScopedServletUtils;
import org.apache.struts.action.ActionForm;

/**
 * Runs the actions of a content control that shows scoped content (a page flow or a Struts
 * module) and hands it the scoped request and response its pages are rendered with. The
 * control is reached through its {@link NetuiActionHandlerContext}; the actions run through the
 * context's {@link ScopedContentStub}.
 */
public abstract class NetuiActionHandler {
    /**
     * Callers check debug.ON before building a message, so nothing is concatenated while debugging
     * is off.
     */
    protected static final Debug debug = Debug.getInstance(NetuiActionHandler.class);

    /** Suffix of the parameter (after the scope key) naming the action of a postback. */
    private static final String ACTION_OVERRIDE_PARAM_SUFFIX = "_actionOverride";

    private final NetuiActionHandlerContext context;

    protected NetuiActionHandler(NetuiActionHandlerContext context) {
        this.context = context;
    }

    protected NetuiActionHandlerContext getContext() {
        return context;
    }

    /**
     * Runs an action of the content. Without an action name, the action is the one a postback
     * names in the content's scope (<code>&lt;scopeKey&gt;_actionOverride</code>), else the one
     * it names for a portlet the content listens to (the same action name in the content's own
     * page flow or module); with none of these nothing runs. Afterwards the headers the action
     * set go to the portal's response, and either its redirect is sent or the page it chose
     * becomes the content's in-progress URI (and, outside postback handling, its current one).
     *
     * @param actionName the action (name or path), or null for the postback's
     * @param sourcePortletLabel the portlet whose parameters the action reads, or null for the
     *        content's own
     * @param desktopScopeKey the desktop the content is on
     * @param handleJspContent the result when no action runs
     * @param inHandlePostback whether this runs while postback data is handled (the change
     *        events then make the page current)
     * @param forwardedForm a form handed to the action, or null
     * @param formPopulated whether that form is filled already
     * @return true when an action chose a page, false when it redirected, else handleJspContent
     */
    public boolean raiseScopedAction(String actionName, String sourcePortletLabel,
            String desktopScopeKey, boolean handleJspContent, boolean inHandlePostback,
            ActionForm forwardedForm, ServletContext servletContext, boolean formPopulated)
            throws IOException, NoResolverException, ActionLookupFailedException,
            ActionException {
        HttpServletRequest request = context.getHttpRequest();
        String action = actionName;
        String parameterScope = sourcePortletLabel;
        boolean postbackTarget = false;
        // Resolution order: the explicit name, then the override in the content's own scope, then
        // the first listened-to portlet that names an action.
        if (action == null) {
            action = request.getParameter(ScopedServletUtils.getScopedName(
                    ACTION_OVERRIDE_PARAM_SUFFIX, context.getPortletId()));
            if (action != null) {
                // Only an action named in the content's own scope marks it the postback target;
                // one followed from another portlet does not.
                postbackTarget = true;
            } else {
                String label = findListenedToLabel(request);
                if (label != null) {
                    // The other portlet's action path is cut to its name ("/m/next.do" gives
                    // "next"), resolved in this content's page flow or module. Its parameters are
                    // read from that portlet's scope.
                    action = getActionName(request.getParameter(ScopedServletUtils.getScopedName(
                            ACTION_OVERRIDE_PARAM_SUFFIX, label)));
                    parameterScope = label;
                }
            }
        }
        // An empty name is treated like no action.
        if (action == null || action.length() == 0) {
            return handleJspContent;
        }
        if (debug.ON) debug.out("[" + context.getPortletId() + "] raising action " + action);

        RequestState requestState = new RequestState();
        setupRequestState(requestState, action, parameterScope);
        requestState.setDesktopScopeKey(desktopScopeKey);
        requestState.setPostbackTarget(postbackTarget);
        ResponseState responseState = context.getScopedContentStub().executeAction(request,
                context.getHttpResponse(), servletContext, requestState, forwardedForm,
                formPopulated);
        // Recorded before the redirect check, so a redirecting action also counts as performed.
        context.setPerformedAction(true);
        // Headers go over before any redirect, so cookies the action set reach the response with
        // it.
        context.transferHeaders(responseState.getResponseHeaders());
        if (responseState.isRedirect()) {
            // On a redirect the response state's content URI is the target, and the content's
            // pages stay unchanged.
            context.handleRedirect(responseState.getCurrentContentUri());
            return false;
        }
        // The subclass takes over its state (such as the Struts module) before the page is
        // recorded.
        updateContext(responseState);
        String page = responseState.getCurrentContentUri();
        context.setInProgressUri(page);
        // While postback data is handled, only the in-progress URI is set; the change events make
        // it current later.
        if (!inHandlePostback) {
            context.setCurrentContentUri(page);
        }
        return true;
    }

    /**
     * Fills the request state from the context: scope, configured actions and content URI,
     * persistence strategy and, when given, the action to run as a path.
     *
     * @param actionName the action (name or path) to run, or null
     * @param parameterScope the scope whose parameters the action reads, or null for the
     *        content's own
     */
    public void setupRequestState(RequestState requestState, String actionName,
            String parameterScope) {
        ServletContext servletContext = context.getServletContext();
        requestState.setScopeKey(context.getPortletId());
        requestState.setParameterScopeKey(parameterScope);
        requestState.setContentUri(context.getContentUri());
        requestState.setCurrentContentUri(context.getCurrentContentUri());
        requestState.setAction(context.getAction());
        requestState.setRefreshAction(context.getRefreshAction());
        requestState.setPersistenceStrategy(context.getPersistedRequestAttributesStrategy());
        // The subclass state is added before the action path is resolved, so the resolver already
        // sees it, e.g. the Struts module.
        setupContentState(requestState);
        // With no action name the action path stays unset.
        if (actionName != null) {
            ScopedRequest scopedRequest = getScopedRequest(context.getHttpRequest(),
                    servletContext);
            requestState.setActionPath(context.getScopedContentStub().resolveActionPath(
                    actionName, scopedRequest, servletContext, requestState));
        }
    }

    /** The content's scoped request for the portal's request (one per request). */
    public ScopedRequest getScopedRequest(HttpServletRequest realRequest,
            ServletContext servletContext) {
        return context.getScopedContentStub().getScopedRequest(realRequest, servletContext,
                context.getPortletId());
    }

    /** The request the content sees: its scoped request. */
    public HttpServletRequest getRequest(HttpServletRequest realRequest,
            ServletContext servletContext) {
        return getScopedRequest(realRequest, servletContext);
    }

    /** The request the content's pages are rendered with, as the context adjusts it. */
    public HttpServletRequest getUpdatedRequest(HttpServletRequest realRequest,
            ServletContext servletContext) {
        return context.getUpdatedRequest(realRequest,
                getScopedRequest(realRequest, servletContext), servletContext);
    }

    /** The response the content sees: the scoped response of the request's scope. */
    public HttpServletResponse getResponse(HttpServletResponse realResponse,
            HttpServletRequest request) {
        // The subclass wrapper is the outermost layer.
        return decorateResponse(getScopedResponse(realResponse, request), request);
    }

    /** The response the content's pages are rendered to, as the context adjusts it. */
    public HttpServletResponse getUpdatedResponse(HttpServletResponse realResponse,
            HttpServletRequest request) {
        ScopedResponse scopedResponse = getScopedResponse(realResponse, request);
        // The subclass wrapper goes around the context's response, so its encodeURL runs first.
        return decorateResponse(context.getUpdatedResponse(realResponse, scopedResponse, request),
                request);
    }

    /** Adds what the kind of content needs to the request state; nothing by default. */
    protected void setupContentState(RequestState requestState) {
    }

    /** Takes over what an action changed besides the page; nothing by default. */
    protected void updateContext(ResponseState responseState) {
    }

    /** Wraps the response the content's pages write to; as it is by default. */
    protected HttpServletResponse decorateResponse(HttpServletResponse response,
            HttpServletRequest request) {
        return response;
    }

    private ScopedResponse getScopedResponse(HttpServletResponse realResponse,
            HttpServletRequest request) {
        // A request that already carries a scoped request reuses it; otherwise the content's
        // scoped request for this request is used.
        ScopedRequest scopedRequest = ScopedServletUtils.unwrapRequest(request);
        if (scopedRequest == null) {
            scopedRequest = getScopedRequest(request, context.getServletContext());
        }
        return context.getScopedContentStub().getScopedResponse(realResponse, scopedRequest);
    }

    /**
     * The first portlet the content listens to whose postback names an action (other than the
     * null action), or null.
     */
    private String findListenedToLabel(HttpServletRequest request) {
        List listenTo = context.getListenTo();
        if (listenTo == null) {
            return null;
        }
        // The order of the list decides which portlet wins when several post an action.
        for (Object label : listenTo) {
            String action = request.getParameter(ScopedServletUtils.getScopedName(
                    ACTION_OVERRIDE_PARAM_SUFFIX, label));
            // NULL_ACTION and paths with an empty name, such as "/m/" or ".do", are skipped. A
            // returned label therefore always has a non-null parameter.
            if (action != null && !action.equals(ScopedContentStub.NULL_ACTION)
                    && getActionName(action).length() > 0) {
                return (String) label;
            }
        }
        return null;
    }

    /** The action name of an action path: "/m/next.do" gives "next". */
    private static String getActionName(String actionPath) {
        // "/m/next.do" gives "/m/next" and then "next"; "next" stays "next"; "/m/" gives "".
        String name = actionPath;
        if (name.endsWith(".do")) {
            name = name.substring(0, name.length() - ".do".length());
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }
}
