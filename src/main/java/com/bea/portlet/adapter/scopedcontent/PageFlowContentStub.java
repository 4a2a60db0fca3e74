package com.bea.portlet.adapter.scopedcontent;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.beehive.netui.core.urls.TemplatedURLFormatter;
import org.apache.beehive.netui.core.urls.URLRewriter;
import org.apache.beehive.netui.core.urls.URLRewriterService;
import org.apache.beehive.netui.pageflow.PageFlowController;
import org.apache.beehive.netui.pageflow.PageFlowUtils;
import org.apache.beehive.netui.pageflow.interceptor.InterceptorException;
import org.apache.beehive.netui.pageflow.internal.InternalUtils;
import org.apache.beehive.netui.pageflow.scoping.ScopedRequest;
import org.apache.beehive.netui.pageflow.scoping.ScopedResponse;
import org.apache.struts.action.ActionForm;

/**
 * Scoped content that is a page flow: the content URI names its controller
 * ("/m/MController.jpf"), whose start action is run first. Actions run through the page flow
 * runtime with the content's URL rewriter (and formatter) registered on the scoped request.
 */
class PageFlowContentStub extends ScopedContentStub {
    /**
     * Used only when the request state configures no start action.
     */
    private static final String DEFAULT_ACTION = "begin";

    private final URLRewriter urlRewriter;
    private final TemplatedURLFormatter formatter;

    PageFlowContentStub(URLRewriter urlRewriter, TemplatedURLFormatter formatter) {
        this.urlRewriter = urlRewriter;
        this.formatter = formatter;
    }

    /**
     * A name is an action of the page flow the content URI names; without one, of the scope's
     * current page flow; else of the content URI's directory.
     */
    public String resolveActionPath(String action, HttpServletRequest request,
            ServletContext servletContext, RequestState requestState) {
        // The null action is passed through unresolved because it names a page by parameter, not
        // an action; null also passes through.
        if (action == null || NULL_ACTION.equals(action)) {
            return action;
        }
        String path = normalizeActionPath(action);
        // Absolute paths are taken as given once normalized, e.g. "/m/next.do" becomes "/m/next".
        if (path.startsWith("/")) {
            return path;
        }
        String module;
        String contentUri = requestState.getContentUri();
        PageFlowController current;
        // Order matters: a content URI naming a page flow wins, then the scope's current page
        // flow, then the content URI's directory.
        if (PageFlowUtils.getPageFlowClassName(contentUri) != null) {
            module = PageFlowUtils.getModulePathForRelativeURI(contentUri);
        } else if ((current = PageFlowUtils.getCurrentPageFlow(request, servletContext)) != null) {
            module = current.getModulePath();
        } else {
            // With no content URI and no current flow the module is empty, so "next" resolves to
            // "/next" at the web app root.
            module = contentUri == null ? ""
                    : PageFlowUtils.getModulePathForRelativeURI(contentUri);
        }
        return module + "/" + path;
    }

    /** The configured action (by default "begin") of the content's page flow. */
    protected String getStartActionPath(HttpServletRequest request,
            ServletContext servletContext, RequestState requestState) {
        String action = requestState.getAction();
        // Resolved like any other action name, so a configured "start.do" becomes a path in the
        // content's module.
        return resolveActionPath(action != null ? action : DEFAULT_ACTION, request,
                servletContext, requestState);
    }

    /**
     * Runs the action with {@link PageFlowUtils#executeAction}: in the page flow the content
     * URI names when the action is in its module, else in the page flow of the action's module.
     * A forwarded form is handed on as the request's forwarded form bean; page flow actions fill
     * no forms, so <code>formPopulated</code> changes nothing here.
     */
    protected String runAction(String actionPath, ActionRequest request,
            ScopedResponse response, ServletContext servletContext, RequestState requestState,
            ActionForm forwardedForm, boolean formPopulated, ResponseState responseState)
            throws IOException, NoResolverException, ActionLookupFailedException,
            ActionException {
        ScopedRequest scopedRequest = request.getScopedRequest();
        String contentUri = requestState.getContentUri();
        String module = PageFlowUtils.getModulePathForRelativeURI(actionPath);
        String className = PageFlowUtils.getPageFlowClassName(contentUri);
        PageFlowController flow = null;
        try {
            // The content's flow instance is used only for actions in its own module. Otherwise
            // flow stays null and the page flow of the action's module runs it.
            if (className != null
                    && module.equals(PageFlowUtils.getModulePathForRelativeURI(contentUri))) {
                flow = PageFlowUtils.getPageFlow(className, request, servletContext);
            }
        } catch (ClassNotFoundException e) {
            // A missing class for the content's flow means nothing serves the content URI.
            throw new NoResolverException(contentUri, e);
        }

        // Set before executeAction so the runtime sees the action as if it had been requested
        // directly: context "/app" and "/m/next" give "/app/m/next.do".
        scopedRequest.setRequestURI(scopedRequest.getOuterRequest().getContextPath() + actionPath
                + ".do");
        // This is set on every call, before executeAction reads it.
        InternalUtils.setForwardedFormBean(scopedRequest, forwardedForm);
        try {
            return PageFlowUtils.executeAction(flow, actionPath, request, response,
                    servletContext);
        } catch (ClassNotFoundException e) {
            throw new NoResolverException(actionPath, e);
        } catch (NoSuchMethodException e) {
            // The flow that was used, else the module's controller. "m.MController" gives
            // "/m/MController.jpf"; with no class, the module directory such as "/m/".
            String flowClass = flow != null ? className
                    : InternalUtils.getFlowControllerClassName(module, request, servletContext);
            String pageFlowUri = flowClass != null ? "/" + flowClass.replace('.', '/') + ".jpf"
                    : module + "/";
            // Only the last segment is reported: "/m/next" gives "next".
            throw new ActionLookupFailedException(actionPath.substring(
                    actionPath.lastIndexOf('/') + 1), pageFlowUri, e);
        } catch (InterceptorException e) {
            throw new ActionException("Action " + actionPath + " was stopped: "
                    + e.getMessage(), e);
        } catch (ServletException e) {
            // The root cause is used so the message is the action's own failure, not the servlet
            // wrapper's.
            Throwable cause = e.getRootCause() != null ? e.getRootCause() : e;
            throw new ActionException("Action " + actionPath + " failed: "
                    + cause.getMessage(), cause);
        }
    }

    protected void registerRewriters(ScopedRequest scopedRequest) {
        if (urlRewriter != null) {
            // Rewriter and formatter are both optional; only non-null ones are registered.
            URLRewriterService.registerURLRewriter(scopedRequest, urlRewriter);
        }
        if (formatter != null) {
            URLRewriterService.registerTemplatedURLFormatter(scopedRequest, formatter);
        }
    }

    protected void unregisterRewriters(ScopedRequest scopedRequest) {
        // Unregistered in the reverse order of registration.
        if (formatter != null) {
            URLRewriterService.unregisterTemplatedURLFormatter(scopedRequest);
        }
        if (urlRewriter != null) {
            URLRewriterService.unregisterURLRewriter(scopedRequest, urlRewriter);
        }
    }
}
