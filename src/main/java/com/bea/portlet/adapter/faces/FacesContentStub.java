package com.bea.portlet.adapter.faces;

import com.bea.portlet.adapter.faces.context.FacesContextImpl;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.FacesException;
import javax.faces.FactoryFinder;
import javax.faces.application.Application;
import javax.faces.application.ApplicationWrapper;
import javax.faces.application.ConfigurableNavigationHandler;
import javax.faces.application.ConfigurableNavigationHandlerWrapper;
import javax.faces.application.FacesMessage;
import javax.faces.application.NavigationCase;
import javax.faces.application.NavigationHandler;
import javax.faces.application.NavigationHandlerWrapper;
import javax.faces.application.ResourceHandler;
import javax.faces.application.ViewHandler;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.ExternalContextWrapper;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.beehive.netui.core.urls.MutableURI;
import org.apache.beehive.netui.core.urls.URIContext;
import org.apache.beehive.netui.core.urls.URLRewriter;
import org.apache.beehive.netui.core.urls.URLType;

/**
 * Runs the Faces view of a window inside the portal's request, through the web app's Faces
 * implementation: the action phase on a postback (up to invoking the application and
 * navigating), and rendering into the window. The view's action and resource URLs go through
 * the window's URL rewriter; pages are included, not forwarded to, so the view's output lands
 * in the window. A navigation to a ".do" page flow action is handed to the
 * {@link ExecuteRequestDispatcher} of the action phase. Get one per use from
 * {@link FacesAdapterFactory}.
 */
public class FacesContentStub {
    /** Request attribute holding the view id to event name mappings of the window. */
    public static final String EVENT_MAPPINGS_ATTR = "BEAFACESEVENTMAPPINGS";

    /** Attribute of the window's Faces request keeping the action phase's view for rendering. */
    private static final String ACTION_VIEW_ATTR = FacesContentStub.class.getName()
            + ".actionView";

    /** Init parameter choosing the Faces lifecycle, as the Faces servlet reads it. */
    private static final String LIFECYCLE_ID_PARAM = "javax.faces.LIFECYCLE_ID";

    /**
     * Holds no state, so a single instance serves every render.
     */
    private static final ExecuteRequestDispatcher INCLUDING_DISPATCHER =
            new IncludingRequestDispatcher();

    private final URLRewriter urlRewriter;
    /**
     * Written by getFacesRequest and read by registerFacesEventMappings, so a stub serves one use.
     */
    private FacesRequest facesRequest;

    FacesContentStub(URLRewriter urlRewriter) {
        this.urlRewriter = urlRewriter;
    }

    /**
     * The request of the window's view.
     *
     * @param request the portal's request
     * @param contentUri the view's URI in the web app ("/faces/page.faces")
     * @param label the window's label, its scope key
     * @param clientRequest whether the content is returned to the caller instead of being
     *        shown in the window
     */
    public FacesRequest getFacesRequest(HttpServletRequest request, String contentUri,
            String label, boolean clientRequest) {
        // Replaces the request remembered from any earlier call.
        this.facesRequest = new FacesRequest(request, contentUri, label, clientRequest);
        return facesRequest;
    }

    /** The response of the window's view. */
    public FacesResponse getFacesResponse(ServletContext servletContext,
            FacesRequest facesRequest, HttpServletResponse response) {
        return new FacesResponse(response, facesRequest);
    }

    /**
     * Puts the window's view id to event name mappings (or none, for null) on the Faces request
     * made last, where the portal's phase listener reads them.
     */
    public void registerFacesEventMappings(Map mappings) {
        // Before any getFacesRequest call there is no request to put the mappings on.
        if (facesRequest == null) {
            return;
        }
        if (mappings == null) {
            facesRequest.removeAttribute(EVENT_MAPPINGS_ATTR);
        } else {
            facesRequest.setAttribute(EVENT_MAPPINGS_ATTR, mappings);
        }
    }

    /**
     * Runs the action phase of the view for a postback (a request without the view's state just
     * makes the view). A navigation to another view makes that view's URI the request's
     * content URI; one to a ".do" action goes to the dispatcher's forward. The resulting view and
     * its messages are kept for {@link #render} in this portal request. A redirect or an error
     * ends up on the response.
     */
    public void processAction(ServletContext servletContext, FacesRequest request,
            FacesResponse response, ExecuteRequestDispatcher dispatcher)
            throws IOException, ServletException {
        // The action phase context watches navigation and forwards dispatches through the given
        // dispatcher.
        FacesContextImpl facesContext = createFacesContext(servletContext, request, response,
                dispatcher, true);
        try {
            // The cast relies on the context returning the PortletApplication made for the action
            // phase in createFacesContext.
            PortletApplication application = (PortletApplication) facesContext.getApplication();
            getLifecycle(servletContext).execute(facesContext);
            // A ".do" target wins: the page flow action is forwarded to, and the content URI is
            // left as it is.
            if (application.forwardURI != null) {
                String uri = application.forwardURI;
                dispatcher.forward(facesContext, request.getRequestDispatcher(uri), uri,
                        request, response);
            } else if (application.navigatedViewId != null
                    && !application.navigatedViewId.equals(application.startViewId)) {
                // A navigation back to the starting view keeps the content URI.
                request.setContentURI(getViewURI(facesContext, application.navigatedViewId));
            }
            // The view is kept only without a redirect or error. The content URI it is kept under
            // is the one set just above.
            if (response.getRedirectURL() == null && response.getExceptionCause() == null
                    && facesContext.getViewRoot() != null) {
                keepView(facesContext, request);
            }
        } finally {
            // Released in finally, also when the lifecycle or the forward throws.
            facesContext.release();
        }
    }

    /**
     * Renders the view of the request's content URI into the window: the one the action phase
     * of this portal request left for that URI, else a new one.
     */
    public void render(ServletContext servletContext, FacesRequest request,
            FacesResponse response) throws IOException, ServletException {
        FacesContextImpl facesContext = createFacesContext(servletContext, request, response,
                INCLUDING_DISPATCHER, false);
        try {
            // The kept view is used when it belongs to this URI; otherwise a view is made from the
            // request's servlet path.
            UIViewRoot viewRoot = takeKeptView(facesContext, request);
            if (viewRoot == null) {
                ViewHandler viewHandler = facesContext.getApplication().getViewHandler();
                String viewId = viewHandler.deriveViewId(facesContext, request.getServletPath());
                // deriveViewId gives null when no view maps to the path.
                if (viewId == null) {
                    throw new ServletException("No Faces view for " + request.getContentURI());
                }
                viewRoot = viewHandler.createView(facesContext, viewId);
            }
            facesContext.setViewRoot(viewRoot);
            // Goes straight to rendering, so none of the earlier phases run on the view.
            facesContext.renderResponse();
            getLifecycle(servletContext).render(facesContext);
        } catch (FacesException e) {
            // The cause is unwrapped when present, so the caller sees the original error.
            throw new ServletException(e.getMessage(), e.getCause() != null ? e.getCause() : e);
        } finally {
            facesContext.release();
        }
        // Checked after release: an error the response recorded but nobody threw still fails the
        // render.
        if (response.getExceptionCause() != null) {
            throw new ServletException("Rendering " + request.getContentURI() + " failed",
                    response.getExceptionCause());
        }
    }

    private FacesContextImpl createFacesContext(ServletContext servletContext,
            FacesRequest request, FacesResponse response, ExecuteRequestDispatcher dispatcher,
            boolean actionPhase) {
        FacesContextFactory factory =
                (FacesContextFactory) FactoryFinder.getFactory(FactoryFinder.FACES_CONTEXT_FACTORY);
        // The web app's own context; only its external context and, in the action phase, its
        // application are replaced.
        FacesContext context = factory.getFacesContext(servletContext, request, response,
                getLifecycle(servletContext));
        ExternalContext externalContext = new PortletExternalContext(
                context.getExternalContext(), request, response, dispatcher, actionPhase);
        // Only the action phase watches navigation; render passes null for the application.
        Application application = actionPhase
                ? new PortletApplication(context.getApplication()) : null;
        return new FacesContextImpl(context, externalContext, application);
    }

    private static Lifecycle getLifecycle(ServletContext servletContext) {
        LifecycleFactory factory =
                (LifecycleFactory) FactoryFinder.getFactory(FactoryFinder.LIFECYCLE_FACTORY);
        // The same init parameter the Faces servlet reads, so both run the same lifecycle; without
        // it the default lifecycle is used.
        String id = servletContext.getInitParameter(LIFECYCLE_ID_PARAM);
        return factory.getLifecycle(id != null ? id : LifecycleFactory.DEFAULT_LIFECYCLE);
    }

    /** The URI of a view in the web app, as its action URL names it ("/faces/next.faces"). */
    private static String getViewURI(FacesContext facesContext, String viewId) {
        // The action URL includes the context path, which is cut off: "/ctx/faces/next.faces" in
        // "/ctx" gives "/faces/next.faces". An empty context path leaves the URL as it is.
        String url = facesContext.getApplication().getViewHandler().getActionURL(facesContext,
                viewId);
        String contextPath = facesContext.getExternalContext().getRequestContextPath();
        if (contextPath != null && contextPath.length() > 0 && url.startsWith(contextPath)) {
            url = url.substring(contextPath.length());
        }
        return url;
    }

    private static void keepView(FacesContext facesContext, FacesRequest request) {
        // Messages are copied out as client id and message pairs because this context is released
        // before rendering. A null client id, used for global messages, is kept as it is.
        List<Object[]> messages = new ArrayList<Object[]>();
        for (Iterator<String> ids = facesContext.getClientIdsWithMessages(); ids.hasNext();) {
            String clientId = ids.next();
            for (Iterator<FacesMessage> m = facesContext.getMessages(clientId); m.hasNext();) {
                messages.add(new Object[] {clientId, m.next()});
            }
        }
        // Kept under the content URI, so render reuses the view only for that URI.
        request.setAttribute(ACTION_VIEW_ATTR, new Object[] {request.getContentURI(),
                facesContext.getViewRoot(), messages});
    }

    /**
     * The view the action phase kept for the request's content URI (with its messages added to
     * the context), or null; the kept view is dropped.
     */
    @SuppressWarnings("unchecked")
    private static UIViewRoot takeKeptView(FacesContext facesContext, FacesRequest request) {
        Object kept = request.getAttribute(ACTION_VIEW_ATTR);
        // Removed before the checks, so a kept view is used at most once, even when it does not
        // match.
        request.removeAttribute(ACTION_VIEW_ATTR);
        if (!(kept instanceof Object[])) {
            return null;
        }
        Object[] view = (Object[]) kept;
        // A view kept for another URI is dropped and a new one is made.
        if (view[0] == null || !view[0].equals(request.getContentURI())) {
            return null;
        }
        for (Object[] message : (List<Object[]>) view[2]) {
            facesContext.addMessage((String) message[0], (FacesMessage) message[1]);
        }
        return (UIViewRoot) view[1];
    }

    /**
     * Dispatches the pages of a window's view: <code>forward</code> in the action phase
     * (navigations to ".do" actions, and dispatches the application makes), <code>include</code>
     * when rendering.
     */
    public interface ExecuteRequestDispatcher {

        /**
         * @param uri the web app path dispatched to
         */
        void forward(FacesContext facesContext, RequestDispatcher requestDispatcher, String uri,
                ServletRequest request, ServletResponse response)
                throws ServletException, IOException;

        void include(FacesContext facesContext, RequestDispatcher requestDispatcher, String uri,
                ServletRequest request, ServletResponse response)
                throws ServletException, IOException;
    }

    /** Includes in both cases: the output stays in the window. */
    private static final class IncludingRequestDispatcher implements ExecuteRequestDispatcher {

        public void forward(FacesContext facesContext, RequestDispatcher requestDispatcher,
                String uri, ServletRequest request, ServletResponse response)
                throws ServletException, IOException {
            // A forward becomes an include, so the page's output stays in the window.
            include(facesContext, requestDispatcher, uri, request, response);
        }

        public void include(FacesContext facesContext, RequestDispatcher requestDispatcher,
                String uri, ServletRequest request, ServletResponse response)
                throws ServletException, IOException {
            requestDispatcher.include(request, response);
        }
    }

    /**
     * The external context of a window's view: dispatches go through the dispatcher, action,
     * resource and redirect URLs through the window's URL rewriter, and redirects are recorded
     * on the Faces response.
     */
    private final class PortletExternalContext extends ExternalContextWrapper {
        private final ExternalContext wrapped;
        private final FacesRequest request;
        private final FacesResponse response;
        private final ExecuteRequestDispatcher dispatcher;
        private final boolean actionPhase;
        /** The URLs made by the rewriter, which redirects take as they are. */
        private final Set<String> rewrittenURLs = new HashSet<String>();

        PortletExternalContext(ExternalContext wrapped, FacesRequest request,
                FacesResponse response, ExecuteRequestDispatcher dispatcher,
                boolean actionPhase) {
            this.wrapped = wrapped;
            this.request = request;
            this.response = response;
            this.dispatcher = dispatcher;
            this.actionPhase = actionPhase;
        }

        public ExternalContext getWrapped() {
            return wrapped;
        }

        public void dispatch(String path) throws IOException {
            // The request and response the external context holds now, which may be wrapped, not
            // the stub's fields.
            ServletRequest currentRequest = (ServletRequest) getRequest();
            ServletResponse currentResponse = (ServletResponse) getResponse();
            RequestDispatcher requestDispatcher = currentRequest.getRequestDispatcher(path);
            // getRequestDispatcher gives null when the container has no dispatcher for the path.
            if (requestDispatcher == null) {
                throw new FacesException("No page at " + path);
            }
            FacesContext facesContext = FacesContext.getCurrentInstance();
            // The flag is on only while the page runs and is reset in finally, also on errors.
            request.setDispatching(true);
            try {
                // Forward in the action phase through the caller's dispatcher; include when
                // rendering.
                if (actionPhase) {
                    dispatcher.forward(facesContext, requestDispatcher, path, currentRequest,
                            currentResponse);
                } else {
                    dispatcher.include(facesContext, requestDispatcher, path, currentRequest,
                            currentResponse);
                }
            } catch (ServletException e) {
                // dispatch declares only IOException, so a ServletException goes out wrapped in a
                // FacesException.
                throw new FacesException(e.getMessage(), e);
            } finally {
                request.setDispatching(false);
            }
        }

        public String encodeActionURL(String url) {
            // Faces encodes first, then the window's rewriter turns the result into a window URL.
            return rewrite(super.encodeActionURL(url), URLType.ACTION);
        }

        /**
         * A resource the Faces resource handler serves (".../javax.faces.resource/jsf.js.faces")
         * is fetched from the Faces servlet directly, not through the window.
         */
        public String encodeResourceURL(String url) {
            // These resource URLs bypass the rewriter.
            if (url != null && url.indexOf(ResourceHandler.RESOURCE_IDENTIFIER + "/") >= 0) {
                return super.encodeResourceURL(url);
            }
            return rewrite(super.encodeResourceURL(url), URLType.RESOURCE);
        }

        /**
         * Records a redirect on the response; a URL in the web app that is not yet rewritten
         * (as Faces' own redirect URLs are) is made a URL of the window showing it.
         */
        public void redirect(String url) throws IOException {
            String location = url;
            // Absolute URLs and URLs this context already rewrote are sent as they are, so an
            // encoded action URL is not rewritten a second time.
            if (url.indexOf("://") < 0 && !rewrittenURLs.contains(url)) {
                location = rewrite(url, URLType.ACTION);
            }
            response.sendRedirect(location);
            // Marks the response complete, so the lifecycle stops after the redirect.
            FacesContext.getCurrentInstance().responseComplete();
        }

        private String rewrite(String url, URLType type) {
            // Without a rewriter, or for null, the URL is returned unchanged.
            if (urlRewriter == null || url == null) {
                return url;
            }
            try {
                MutableURI uri = new MutableURI(url, true);
                urlRewriter.rewriteURL(request.getServletContext(), request, response, uri, type,
                        request.isSecure());
                URIContext uriContext = MutableURI.getDefaultContext();
                // Parameters are joined with '&', not '&amp;', so the string is a raw URL that a
                // redirect can also take.
                uriContext.setUseAmpEntity(false);
                String rewritten = uri.getURIString(uriContext);
                // Remembered so a later redirect to this URL uses it as it is.
                rewrittenURLs.add(rewritten);
                return rewritten;
            } catch (URISyntaxException e) {
                // A URL that cannot be parsed is returned unrewritten.
                return url;
            }
        }
    }

    /**
     * The application of a window's view in the action phase: navigations are watched, so one
     * to a ".do" action is kept for the dispatcher instead of becoming a view.
     */
    private static final class PortletApplication extends ApplicationWrapper {
        private final Application wrapped;
        private String forwardURI;
        private String startViewId;
        private String navigatedViewId;

        PortletApplication(Application wrapped) {
            this.wrapped = wrapped;
        }

        public Application getWrapped() {
            return wrapped;
        }

        public NavigationHandler getNavigationHandler() {
            final NavigationHandler handler = wrapped.getNavigationHandler();
            // Without a configurable handler no navigation case can be looked up; navigate gets
            // null and treats the outcome itself as the target.
            if (!(handler instanceof ConfigurableNavigationHandler)) {
                return new NavigationHandlerWrapper() {
                    public NavigationHandler getWrapped() {
                        return handler;
                    }

                    public void handleNavigation(FacesContext context, String fromAction,
                            String outcome) {
                        navigate(context, handler, null, fromAction, outcome);
                    }
                };
            }
            final ConfigurableNavigationHandler configurable =
                    (ConfigurableNavigationHandler) handler;
            return new ConfigurableNavigationHandlerWrapper() {
                public ConfigurableNavigationHandler getWrapped() {
                    return configurable;
                }

                public void handleNavigation(FacesContext context, String fromAction,
                        String outcome) {
                    navigate(context, configurable, configurable, fromAction, outcome);
                }
            };
        }

        private void navigate(FacesContext context, NavigationHandler handler,
                ConfigurableNavigationHandler configurable, String fromAction, String outcome) {
            // Recorded once, at the first navigation: the view before any navigation, compared
            // against afterwards in processAction.
            if (context.getViewRoot() != null && startViewId == null) {
                startViewId = context.getViewRoot().getViewId();
            }
            String target = null;
            if (configurable != null && outcome != null) {
                NavigationCase navigationCase =
                        configurable.getNavigationCase(context, fromAction, outcome);
                // A redirect case's view id is not used; the outcome decides whether the target is
                // an action, and the real handler does the redirect.
                if (navigationCase != null && !navigationCase.isRedirect()) {
                    target = navigationCase.getToViewId(context);
                }
            }
            // An outcome that is itself a path, such as "/m/begin.do", is checked as the target.
            if (target == null && outcome != null) {
                target = outcome;
            }
            // For a ".do" target the real handler is not called. The lifecycle skips ahead, and
            // processAction forwards to the action.
            if (target != null && isActionURI(target)) {
                forwardURI = target;
                context.renderResponse();
                return;
            }
            handler.handleNavigation(context, fromAction, outcome);
            // The view after navigation, compared with the start view to decide whether the
            // content URI changes.
            if (context.getViewRoot() != null) {
                navigatedViewId = context.getViewRoot().getViewId();
            }
        }

        private static boolean isActionURI(String uri) {
            // The query is ignored: "/m/next.do?x=1" is an action, "/p.jsp?a=.do" is not.
            int query = uri.indexOf('?');
            return (query >= 0 ? uri.substring(0, query) : uri).endsWith(".do");
        }
    }
}
