/*
 * Stand-in for the utility class of a web framework's page flow runtime: the creation of a web
 * app's URL templates registry, module paths and page flow class names, and a small page flow
 * runtime (one controller per scope key in the session, actions run through the configured
 * action interceptors).
 */
package org.apache.beehive.netui.pageflow;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.beehive.netui.core.urltemplates.URLTemplatesFactory;
import org.apache.beehive.netui.pageflow.interceptor.InterceptorChain;
import org.apache.beehive.netui.pageflow.interceptor.InterceptorException;
import org.apache.beehive.netui.pageflow.interceptor.action.ActionInterceptor;
import org.apache.beehive.netui.pageflow.interceptor.action.ActionInterceptorContext;
import org.apache.beehive.netui.pageflow.internal.InternalUtils;
import org.apache.beehive.netui.pageflow.scoping.ScopedRequest;
import org.apache.beehive.netui.pageflow.scoping.ScopedServletUtils;
import org.apache.beehive.netui.util.config.ConfigUtil;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Page flow utilities. A page flow is run like this (request and response scoped to the
 * portlet):
 * <pre>
 * PageFlowController flow = PageFlowUtils.getPageFlow(
 *         PageFlowUtils.getPageFlowClassName("/m/MController.jpf"), request, servletContext);
 * String forward = PageFlowUtils.executeAction(flow, "begin", request, response, servletContext);
 * // forward: "/m/index.jsp"
 * </pre>
 */
public class PageFlowUtils {
    private static final String CURRENT_PAGE_FLOW_ATTR = PageFlowUtils.class.getName()
            + ".pageFlow:";
    private static final String INTERCEPTORS_ATTR = PageFlowUtils.class.getName()
            + ".actionInterceptors";

    /** Most actions one call runs through forwards to ".do" paths. */
    private static final int MAX_CHAINED_ACTIONS = 16;

    private PageFlowUtils() {
    }

    /**
     * A new, empty URL templates registry for the web app; {@link URLTemplatesFactory#load}
     * fills it.
     */
    public static URLTemplatesFactory createURLTemplatesFactory(ServletContext servletContext) {
        return new URLTemplatesFactory();
    }

    /**
     * The class name of the page flow a ".jpf" URI names: "/m/MController.jpf" gives
     * "m.MController". Null for a URI that does not end in ".jpf" (query and fragment aside).
     */
    public static String getPageFlowClassName(String uri) {
        if (uri == null) {
            return null;
        }
        String path = stripQuery(uri);
        if (!path.endsWith(".jpf")) {
            return null;
        }
        path = path.substring(0, path.length() - ".jpf".length());
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path.replace('/', '.');
    }

    /**
     * The module path of a web app URI: its directory, "/m" for "/m/next.do"; "" for a URI in
     * the root directory.
     */
    public static String getModulePathForRelativeURI(String uri) {
        if (uri == null) {
            return null;
        }
        String path = stripQuery(uri);
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        return path.substring(0, path.lastIndexOf('/'));
    }

    /**
     * The module path of the page the request runs: from the servlet path of its scoped request
     * (the page flow's page), else from the servlet path being included or requested.
     */
    public static String getModulePath(HttpServletRequest request) {
        String path;
        ScopedRequest scopedRequest = ScopedServletUtils.unwrapRequest(request);
        if (scopedRequest != null) {
            path = scopedRequest.getServletPath();
        } else {
            Object included = request.getAttribute("javax.servlet.include.servlet_path");
            path = included instanceof String ? (String) included : request.getServletPath();
        }
        return getModulePathForRelativeURI(path == null ? "" : path);
    }

    /**
     * The page flow last used in the request's scope (the scope key of its scoped request, or ""
     * outside one), or null when there is none.
     */
    public static PageFlowController getCurrentPageFlow(HttpServletRequest request,
            ServletContext servletContext) {
        HttpSession session = request.getSession(false);
        if (session == null) {
            return null;
        }
        Object flow = session.getAttribute(currentPageFlowAttr(request));
        return flow instanceof PageFlowController ? (PageFlowController) flow : null;
    }

    /**
     * The page flow of the class for the request's scope: the current one when it is of that
     * class, else a new instance, which replaces it in the session.
     *
     * @throws ClassNotFoundException when the class is missing, is not a page flow or cannot be
     *         made
     */
    public static PageFlowController getPageFlow(String pageFlowClassName,
            HttpServletRequest request, ServletContext servletContext)
            throws ClassNotFoundException {
        if (pageFlowClassName == null) {
            throw new ClassNotFoundException("No page flow class name");
        }
        HttpSession session = request.getSession(true);
        String attr = currentPageFlowAttr(request);
        synchronized (PageFlowUtils.class) {
            Object current = session.getAttribute(attr);
            if (current != null && current.getClass().getName().equals(pageFlowClassName)) {
                return (PageFlowController) current;
            }
            Class<?> flowClass = Class.forName(pageFlowClassName, true, classLoader());
            if (!PageFlowController.class.isAssignableFrom(flowClass)) {
                throw new ClassNotFoundException(pageFlowClassName + " is not a page flow");
            }
            PageFlowController flow;
            try {
                flow = (PageFlowController) flowClass.getConstructor().newInstance();
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new ClassNotFoundException("Cannot make page flow " + pageFlowClassName, e);
            }
            session.setAttribute(attr, flow);
            return flow;
        }
    }

    /**
     * Runs an action and any actions it forwards to (".do" forwards), each between the
     * preAction and postAction steps of the configured action interceptors.
     *
     * @param pageFlow the page flow whose action runs; may be null when the action is a path
     * @param action an action name ("next" or "next.do") of the page flow, or a path
     *        ("/m2/next") whose module's page flow (see
     *        {@link InternalUtils#getFlowControllerClassName}) is used and becomes current
     * @return the web app path forwarded to ("/m/index.jsp"), or null when the action gave no
     *         forward or an interceptor stopped it
     * @throws ClassNotFoundException when no page flow serves the action's module
     * @throws NoSuchMethodException when the page flow has no such action
     * @throws ServletException wrapping what the action threw (IOException and
     *         ServletException pass as they are)
     */
    public static String executeAction(PageFlowController pageFlow, String action,
            HttpServletRequest request, HttpServletResponse response,
            ServletContext servletContext) throws ClassNotFoundException, NoSuchMethodException,
            InterceptorException, ServletException, IOException {
        PageFlowController flow = pageFlow;
        String next = action;
        for (int i = 0; i < MAX_CHAINED_ACTIONS; i++) {
            String name = next.endsWith(".do") ? next.substring(0, next.length() - 3) : next;
            int slash = name.lastIndexOf('/');
            if (slash >= 0) {
                String module = getModulePathForRelativeURI(name);
                name = name.substring(slash + 1);
                if (flow == null || !module.equals(flow.getModulePath())) {
                    String className =
                            InternalUtils.getFlowControllerClassName(module, request, servletContext);
                    if (className == null) {
                        throw new ClassNotFoundException("No page flow for module " + module);
                    }
                    flow = getPageFlow(className, request, servletContext);
                }
            }
            if (flow == null) {
                throw new ClassNotFoundException("No page flow for action " + action);
            }
            String forward = runAction(flow, name, request, response, servletContext);
            if (forward == null) {
                return null;
            }
            String path = forward.startsWith("/") ? forward : flow.getModulePath() + "/" + forward;
            if (!path.endsWith(".do")) {
                return path;
            }
            next = path;
        }
        throw new ServletException("Action " + action + " forwards to more than "
                + MAX_CHAINED_ACTIONS + " actions");
    }

    private static String runAction(PageFlowController flow, String name,
            HttpServletRequest request, HttpServletResponse response,
            ServletContext servletContext) throws NoSuchMethodException, InterceptorException,
            ServletException, IOException {
        Method method = findAction(flow.getClass(), name);
        List<ActionInterceptor> interceptors = getActionInterceptors(servletContext);
        ActionInterceptorContext context = new ActionInterceptorContext(request, name);
        synchronized (flow) {
            flow.setActionContext(request, response, servletContext);
            try {
                ActionChain pre = new ActionChain(interceptors, context, true);
                pre.continueChain();
                if (!pre.isComplete()) {
                    return null;
                }
                String forward;
                try {
                    forward = (String) method.invoke(flow);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof IOException) {
                        throw (IOException) cause;
                    }
                    if (cause instanceof ServletException) {
                        throw (ServletException) cause;
                    }
                    throw new ServletException("Action " + name + " of page flow "
                            + flow.getClass().getName() + " failed", cause);
                } catch (IllegalAccessException e) {
                    throw new ServletException("Cannot run action " + name + " of page flow "
                            + flow.getClass().getName(), e);
                }
                new ActionChain(interceptors, context, false).continueChain();
                return forward;
            } finally {
                flow.setActionContext(null, null, null);
            }
        }
    }

    /** The public, non-static, no-argument String method of a page flow subclass. */
    private static Method findAction(Class<?> flowClass, String name)
            throws NoSuchMethodException {
        Method method;
        try {
            method = flowClass.getMethod(name);
        } catch (NoSuchMethodException e) {
            method = null;
        }
        // Real Beehive page flow actions return a Forward and are marked with the Jpf.Action
        // annotation. This stub takes any public, non-static, no-argument String method declared
        // below PageFlowController as an action. It treats the returned String as the forward path
        // and reads no annotations.
        if (method == null || Modifier.isStatic(method.getModifiers())
                || method.getReturnType() != String.class
                || method.getDeclaringClass() == PageFlowController.class
                || !PageFlowController.class.isAssignableFrom(method.getDeclaringClass())) {
            throw new NoSuchMethodException("No action " + name + " in page flow "
                    + flowClass.getName());
        }
        return method;
    }

    /**
     * The action interceptors of the framework configuration, made once per web app. Faults are
     * written to the servlet context log; an interceptor that cannot be made is left out.
     */
    @SuppressWarnings("unchecked")
    private static List<ActionInterceptor> getActionInterceptors(ServletContext servletContext) {
        Object cached = servletContext.getAttribute(INTERCEPTORS_ATTR);
        if (cached instanceof List) {
            return (List<ActionInterceptor>) cached;
        }
        ClassLoader loader = classLoader();
        List<String> classNames = new ArrayList<String>();
        try {
            NodeList sections = ConfigUtil.readDocument().getElementsByTagNameNS("*", "pageflow-action-interceptors");
            for (int i = 0; i < sections.getLength(); i++) {
                NodeList names = ((Element) sections.item(i))
                        .getElementsByTagNameNS("*", "interceptor-class");
                for (int j = 0; j < names.getLength(); j++) {
                    classNames.add(names.item(j).getTextContent().trim());
                }
            }
        } catch (Exception e) {
            servletContext.log("Could not read the action interceptors in "
                    + ConfigUtil.CONFIG_RESOURCE, e);
        }
        List<ActionInterceptor> interceptors = new ArrayList<ActionInterceptor>();
        for (String className : classNames) {
            try {
                interceptors.add((ActionInterceptor) Class.forName(className, true, loader)
                        .getConstructor().newInstance());
            } catch (Exception | LinkageError e) {
                servletContext.log("Could not make the action interceptor " + className, e);
            }
        }
        List<ActionInterceptor> list = Collections.unmodifiableList(interceptors);
        servletContext.setAttribute(INTERCEPTORS_ATTR, list);
        return list;
    }

    private static String currentPageFlowAttr(HttpServletRequest request) {
        ScopedRequest scopedRequest = ScopedServletUtils.unwrapRequest(request);
        return CURRENT_PAGE_FLOW_ATTR + (scopedRequest == null ? "" : scopedRequest.getScopeKey());
    }

    private static String stripQuery(String uri) {
        int end = uri.length();
        int q = uri.indexOf('?');
        if (q >= 0) {
            end = q;
        }
        int hash = uri.indexOf('#');
        if (hash >= 0 && hash < end) {
            end = hash;
        }
        return uri.substring(0, end);
    }

    private static ClassLoader classLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : PageFlowUtils.class.getClassLoader();
    }

    /** Runs the preAction or postAction step of each interceptor in turn. */
    private static final class ActionChain extends InterceptorChain {
        private final ActionInterceptorContext context;
        private final boolean pre;

        ActionChain(List<ActionInterceptor> interceptors, ActionInterceptorContext context,
                boolean pre) {
            super(interceptors);
            this.context = context;
            this.pre = pre;
        }

        protected Object invoke(Object interceptor) throws InterceptorException {
            if (pre) {
                ((ActionInterceptor) interceptor).preAction(context, this);
            } else {
                ((ActionInterceptor) interceptor).postAction(context, this);
            }
            return null;
        }
    }
}
