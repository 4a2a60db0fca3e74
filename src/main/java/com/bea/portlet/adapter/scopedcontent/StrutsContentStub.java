package com.bea.portlet.adapter.scopedcontent;

import com.bea.struts.adapter.action.AdapterRequestProcessor;
import com.bea.struts.adapter.util.ModuleConfigLocator;
import com.bea.struts.adapter.util.rewriter.StrutsURLRewriter;
import com.bea.struts.adapter.util.rewriter.StrutsURLRewriterService;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.beehive.netui.pageflow.internal.InternalUtils;
import org.apache.beehive.netui.pageflow.scoping.ScopedRequest;
import org.apache.beehive.netui.pageflow.scoping.ScopedResponse;
import org.apache.struts.Globals;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.config.ActionConfig;
import org.apache.struts.config.ModuleConfig;

/**
 * Scoped content that is a Struts module. Actions run through Struts' own request processing
 * (the module configuration the web app's ActionServlet loaded) on the scoped request; the page
 * an action forwards to is recorded instead of forwarded to, and a forward to another action
 * ("x.do") runs that action too.
 */
class StrutsContentStub extends ScopedContentStub {
    /**
     * Servlet-context attribute prefix; the module prefix is appended, so each module of the web
     * app gets its own cached processor.
     */
    private static final String PROCESSOR_ATTR = StrutsContentStub.class.getName()
            + ".processor:";
    /** Request attribute holding the path an action forwarded to. */
    private static final String FORWARD_ATTR = StrutsContentStub.class.getName() + ".forward";
    /** Request attribute telling the processor not to fill the form bean. */
    private static final String FORM_POPULATED_ATTR = StrutsContentStub.class.getName()
            + ".formPopulated";
    /**
     * Bounds how many actions one request may chain through forwards, so a forward loop such as
     * a.do to b.do to a.do ends in an ActionException instead of running forever.
     */
    private static final int MAX_CHAINED_ACTIONS = 16;

    private final StrutsURLRewriter urlRewriter;
    private final ModuleConfigLocator locator = new ModuleConfigLocator();

    StrutsContentStub(StrutsURLRewriter urlRewriter) {
        this.urlRewriter = urlRewriter;
    }

    /**
     * A name is an action of the content's module; a path ("/module/action") is taken as it
     * is.
     */
    public String resolveActionPath(String action, HttpServletRequest request,
            ServletContext servletContext, RequestState requestState) {
        // A missing action or NULL_ACTION is returned as it is, not resolved.
        if (action == null || NULL_ACTION.equals(action)) {
            return action;
        }
        String path = normalizeActionPath(action);
        if (path.startsWith("/")) {
            return path;
        }
        // A bare action name is joined with "/" to the prefix of the content's module.
        return ModuleConfigLocator.toPrefix(requestState.getModule()) + "/" + path;
    }

    /**
     * The configured action; else the content URI when it is an action ("/module/start.do");
     * else none, the content URI is a page.
     */
    protected String getStartActionPath(HttpServletRequest request,
            ServletContext servletContext, RequestState requestState) {
        if (requestState.getAction() != null) {
            return resolveActionPath(requestState.getAction(), request, servletContext,
                    requestState);
        }
        String contentUri = requestState.getContentUri();
        if (contentUri != null && isActionPath(contentUri)) {
            return resolveActionPath(contentUri, request, servletContext, requestState);
        }
        return null;
    }

    /**
     * Runs the action, and the actions it forwards to, with the module's request processor.
     * The module of a path is the longest module prefix it starts with; for the first action
     * without one, the content's module. A forwarded form is put where the mapping keeps its
     * form, so the action gets it.
     */
    protected String runAction(String actionPath, ActionRequest request,
            ScopedResponse response, ServletContext servletContext, RequestState requestState,
            ActionForm forwardedForm, boolean formPopulated, ResponseState responseState)
            throws IOException, NoResolverException, ActionLookupFailedException,
            ActionException {
        ScopedRequest scopedRequest = request.getScopedRequest();
        String contextPath = scopedRequest.getOuterRequest().getContextPath();
        String path = actionPath;
        String defaultPrefix = ModuleConfigLocator.toPrefix(requestState.getModule());
        ActionForm form = forwardedForm;
        boolean populated = formPopulated;
        // Each pass runs one action; a forward to another ".do" path sets path and starts the next
        // pass.
        for (int i = 0; i < MAX_CHAINED_ACTIONS; i++) {
            String prefix = locator.getModulePrefix(path, servletContext);
            String mappingPath;
            // An empty prefix means the path starts with no module prefix. The first action then
            // falls back to the content's module; later actions use the default module, because
            // defaultPrefix is "" after the first pass.
            if (prefix.length() > 0) {
                mappingPath = path.substring(prefix.length());
            } else {
                prefix = defaultPrefix;
                mappingPath = path;
            }
            ModuleConfig moduleConfig = locator.getModuleConfig(prefix, servletContext);
            if (moduleConfig == null) {
                throw new NoResolverException(path, null);
            }
            ActionConfig actionConfig = moduleConfig.findActionConfig(mappingPath);
            // A path with no mapping is only allowed when the module declares an unknown-action
            // mapping for the processor to fall back on.
            if (actionConfig == null && !hasUnknownAction(moduleConfig)) {
                throw new ActionLookupFailedException(mappingPath,
                        prefix.length() == 0 ? "/" : prefix, null);
            }
            AdapterRequestProcessor processor =
                    getProcessor(prefix, moduleConfig, servletContext, path);

            // The processor takes the action path from the request URI, so the URI is rebuilt for
            // this mapping. For example, context "/app", prefix "/admin" and mapping "/edit" give
            // "/app/admin/edit.do".
            scopedRequest.setRequestURI(contextPath + prefix + mappingPath + ".do");
            InternalUtils.selectModule(prefix, request, servletContext);
            // Clears a forward left by an earlier pass, so the forward read after processing is
            // this action's own.
            request.removeAttribute(FORWARD_ATTR);
            // A handed-on form goes under the mapping's form attribute, in session or request
            // scope as the mapping says, so the processor uses it instead of making a new one.
            if (form != null && actionConfig != null && actionConfig.getAttribute() != null) {
                if ("session".equals(actionConfig.getScope())) {
                    request.getSession(true).setAttribute(actionConfig.getAttribute(), form);
                } else {
                    request.setAttribute(actionConfig.getAttribute(), form);
                }
            }
            // Read by PortletRequestProcessor.processPopulate. The finally below removes it again,
            // so the flag never outlives this one action, even when the action fails.
            if (populated) {
                request.setAttribute(FORM_POPULATED_ATTR, Boolean.TRUE);
            } else {
                request.removeAttribute(FORM_POPULATED_ATTR);
            }
            try {
                processor.process(request, response);
            } catch (ServletException e) {
                // The message uses the root cause when Struts wrapped one.
                Throwable cause = e.getRootCause() != null ? e.getRootCause() : e;
                throw new ActionException("Action " + prefix + mappingPath + " failed: "
                        + cause.getMessage(), cause);
            } finally {
                request.removeAttribute(FORM_POPULATED_ATTR);
            }
            // The default module, whose prefix is "", is reported as "/".
            responseState.setUpdatedModule(prefix.length() == 0 ? "/" : prefix);

            String forward = (String) request.getAttribute(FORWARD_ATTR);
            request.removeAttribute(FORWARD_ATTR);
            // Chaining stops when there is no forward, or when the action redirected or set an
            // error. The forward, possibly null, goes to the caller.
            if (forward == null || response.didRedirect() || response.isError()) {
                return forward;
            }
            // Makes the forward relative to the web app, e.g. "/app/b.do" becomes "/b.do", so the
            // module lookup sees the same form of path as the first action.
            if (contextPath.length() > 0 && forward.startsWith(contextPath + "/")) {
                forward = forward.substring(contextPath.length());
            }
            if (!isActionPath(forward)) {
                return forward;
            }
            // a forward to another action runs it, in the module its path names
            path = normalizeActionPath(forward);
            // The chained action gets neither the forwarded form nor the populated flag; its form
            // is filled from the request as usual.
            defaultPrefix = "";
            form = null;
            populated = false;
        }
        // Reached only when every one of the MAX_CHAINED_ACTIONS actions forwarded to another
        // action.
        throw new ActionException("Action " + actionPath + " forwards to more than "
                + MAX_CHAINED_ACTIONS + " actions", null);
    }

    protected void registerRewriters(ScopedRequest scopedRequest) {
        if (urlRewriter != null) {
            StrutsURLRewriterService.registerURLRewriter(scopedRequest, urlRewriter);
        }
    }

    protected void unregisterRewriters(ScopedRequest scopedRequest) {
        if (urlRewriter != null) {
            StrutsURLRewriterService.unregisterURLRewriter(scopedRequest);
        }
    }

    /** Whether the path ends in ".do" (query aside). */
    private static boolean isActionPath(String path) {
        int query = path.indexOf('?');
        // The query is ignored, e.g. "/a.do?x=1" counts as an action and "/a.jsp" does not.
        return (query >= 0 ? path.substring(0, query) : path).endsWith(".do");
    }

    private static boolean hasUnknownAction(ModuleConfig moduleConfig) {
        for (ActionConfig config : moduleConfig.findActionConfigs()) {
            if (config instanceof ActionMapping && ((ActionMapping) config).getUnknown()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The module's processor, made once per web app from the ActionServlet that loaded the
     * module.
     */
    private static AdapterRequestProcessor getProcessor(String prefix, ModuleConfig moduleConfig,
            ServletContext servletContext, String path) throws NoResolverException {
        // Locks the context so two requests for one module cannot create and init two processors.
        synchronized (servletContext) {
            Object cached = servletContext.getAttribute(PROCESSOR_ATTR + prefix);
            // A cached value of any other type is replaced by a new processor.
            if (cached instanceof PortletRequestProcessor) {
                return (PortletRequestProcessor) cached;
            }
            // The processor is initialised from the ActionServlet that Struts stores under
            // Globals.ACTION_SERVLET_KEY; without one the module cannot run.
            Object servlet = servletContext.getAttribute(Globals.ACTION_SERVLET_KEY);
            if (!(servlet instanceof ActionServlet)) {
                throw new NoResolverException(path, null);
            }
            PortletRequestProcessor processor = new PortletRequestProcessor();
            try {
                processor.init((ActionServlet) servlet, moduleConfig);
            } catch (ServletException e) {
                throw new NoResolverException(path, e);
            }
            servletContext.setAttribute(PROCESSOR_ATTR + prefix, processor);
            return processor;
        }
    }

    /**
     * Struts' request processing inside a portlet: the page an action forwards to (or
     * includes) is recorded for the portlet to show, unless the registered rewriter wants real
     * forwards; the content type is the portal's; a form handed on already filled is not filled
     * again.
     */
    static class PortletRequestProcessor extends AdapterRequestProcessor {

        protected void doForward(String uri, HttpServletRequest request,
                HttpServletResponse response) throws IOException, ServletException {
            // Only a registered rewriter that asks for stand-alone forwards gets a real forward;
            // otherwise the path is just recorded.
            if (isStandAlone(request)) {
                super.doForward(uri, request, response);
            } else {
                // Recorded for runAction, which reads and clears it after process returns.
                request.setAttribute(FORWARD_ATTR, uri);
            }
        }

        protected void doInclude(String uri, HttpServletRequest request,
                HttpServletResponse response) throws IOException, ServletException {
            if (isStandAlone(request)) {
                super.doInclude(uri, request, response);
            } else {
                request.setAttribute(FORWARD_ATTR, uri);
            }
        }

        /**
         * Left empty, so Struts never sets the response content type.
         */
        protected void processContent(HttpServletRequest request,
                HttpServletResponse response) {
            // the portal's page sets the content type
        }

        protected void processPopulate(HttpServletRequest request,
                HttpServletResponse response, ActionForm form, ActionMapping mapping)
                throws ServletException {
            // Set by runAction when the form it hands on is already filled; populating then would
            // overwrite its values.
            if (request.getAttribute(FORM_POPULATED_ATTR) == null) {
                super.processPopulate(request, response, form, mapping);
            }
        }

        private static boolean isStandAlone(HttpServletRequest request) {
            StrutsURLRewriter rewriter = StrutsURLRewriterService.getURLRewriter(request);
            return rewriter != null && rewriter.isStandAloneForward();
        }
    }
}
