package com.bea.netuix.servlets.services;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletResponse;
import javax.servlet.ServletResponseWrapper;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Web app services built on the servlet API alone, used whatever the container.
 */
public class CoreCommonWebappServices {

    /** The include attributes a dispatcher target reads, in the order they are set. */
    private static final String[] INCLUDE_ATTRIBUTES = {
        RequestDispatcher.INCLUDE_REQUEST_URI,
        RequestDispatcher.INCLUDE_CONTEXT_PATH,
        RequestDispatcher.INCLUDE_SERVLET_PATH,
        RequestDispatcher.INCLUDE_PATH_INFO,
        RequestDispatcher.INCLUDE_QUERY_STRING
    };

    /** Request attribute holding the include attributes saved by each pending fixup. */
    private static final String SAVED_INCLUDE_KEY =
        CoreCommonWebappServices.class.getName() + ".savedIncludeAttributes";

    /**
     * Package-private, so instances are created only within this package, as
     * CommonWebappServicesFactory does.
     */
    CoreCommonWebappServices() {
    }

    /**
     * Nothing is kept per web application: every member works from its arguments.
     */
    public void init(ServletContext servletContext) {
    }

    /**
     * Nothing to free; see {@link #init}.
     */
    public void reset() {
    }

    public String getWebAppName(ServletContext servletContext) {
        return _getWebAppName(servletContext);
    }

    /**
     * The web app's name is its context path without the leading "/": "/portal" gives
     * "portal", the root context gives "".
     */
    public static String _getWebAppName(ServletContext servletContext) {
        String contextPath = servletContext.getContextPath();
        // A null context path is treated like the root context.
        if (contextPath == null) {
            return "";
        }
        // A context path without a leading slash is returned as it is.
        return contextPath.startsWith("/") ? contextPath.substring(1) : contextPath;
    }

    /**
     * Unwraps the response down to the container's own response, so that headers set on it
     * reach the client even while the framework's wrappers are in place.
     */
    public HttpServletResponse getInnerResponse(HttpServletResponse response) {
        ServletResponse inner = response;
        // Stops at a wrapper whose wrapped response is not an HTTP response and returns that
        // wrapper; a response that is not wrapped is returned as it is.
        while (inner instanceof ServletResponseWrapper) {
            ServletResponse wrapped = ((ServletResponseWrapper) inner).getResponse();
            if (!(wrapped instanceof HttpServletResponse)) {
                break;
            }
            inner = wrapped;
        }
        return (HttpServletResponse) inner;
    }

    /**
     * Returns the content type set on the container's response (e.g. "text/html;charset=UTF-8"),
     * or null if none is set yet.
     */
    public String getContentTypeFromHeader(HttpServletResponse response) {
        if (response == null) {
            return null;
        }
        HttpServletResponse inner = getInnerResponse(response);
        String contentType = inner.getContentType();
        if (contentType == null) {
            // getContentType can be null when the type was set only as a header, so the header is
            // read next.
            contentType = inner.getHeader("Content-Type");
        }
        return contentType;
    }

    /**
     * Prepares a request for including a JSP. The container sets the include attributes on its
     * own request object, which the framework's request wrappers may hide; here they are set on
     * the request passed to the dispatcher, so the JSP engine finds the JSP to run whichever
     * wrapper it asks. The values they replace are saved for
     * {@link #cleanupFixedTomcatIncludeRequest}; fixups may nest.
     *
     * @param request the request about to be passed to the dispatcher's include
     * @param contextPath the web app's context path
     * @param jspPath the context-relative path of the JSP to include
     * @param queryString the query string for the include, may be null
     * @param pathInfo the path info for the include, may be null
     */
    public void fixupTomcatIncludeRequest(HttpServletRequest request, String contextPath,
                                          String jspPath, String queryString, String pathInfo) {
        // Kept in INCLUDE_ATTRIBUTES order so cleanup puts them back in the order they are set.
        // Absent attributes are saved as null, so cleanup removes them again.
        Map<String, Object> saved = new LinkedHashMap<String, Object>();
        for (String name : INCLUDE_ATTRIBUTES) {
            saved.put(name, request.getAttribute(name));
        }
        // Saved before any attribute changes. Each nested fixup pushes its own map, and cleanups
        // pop them in reverse order.
        savedIncludes(request).push(saved);

        // A context path "/portal" and a JSP "/skins/a.jsp" give the request URI
        // "/portal/skins/a.jsp".
        setOrRemove(request, RequestDispatcher.INCLUDE_REQUEST_URI, contextPath + jspPath);
        setOrRemove(request, RequestDispatcher.INCLUDE_CONTEXT_PATH, contextPath);
        setOrRemove(request, RequestDispatcher.INCLUDE_SERVLET_PATH, jspPath);
        // A null path info or query string removes the attribute, so a value from an outer include
        // does not leak into this one.
        setOrRemove(request, RequestDispatcher.INCLUDE_PATH_INFO, pathInfo);
        setOrRemove(request, RequestDispatcher.INCLUDE_QUERY_STRING, queryString);
    }

    /**
     * Puts back the include attributes the latest {@link #fixupTomcatIncludeRequest} on this
     * request replaced. Does nothing if no fixup is pending.
     */
    public void cleanupFixedTomcatIncludeRequest(HttpServletRequest request) {
        Deque<Map<String, Object>> stack = savedIncludes(request);
        if (stack.isEmpty()) {
            return;
        }
        // Pops only the latest map, so each cleanup undoes exactly one fixup.
        for (Map.Entry<String, Object> entry : stack.pop().entrySet()) {
            setOrRemove(request, entry.getKey(), entry.getValue());
        }
        // Dropped once the last pending fixup is undone.
        if (stack.isEmpty()) {
            request.removeAttribute(SAVED_INCLUDE_KEY);
        }
    }

    @SuppressWarnings("unchecked")
    private static Deque<Map<String, Object>> savedIncludes(HttpServletRequest request) {
        Deque<Map<String, Object>> stack =
            (Deque<Map<String, Object>>) request.getAttribute(SAVED_INCLUDE_KEY);
        // Created and stored on first use, so every later call on this request works on the same
        // stack.
        if (stack == null) {
            stack = new ArrayDeque<Map<String, Object>>();
            request.setAttribute(SAVED_INCLUDE_KEY, stack);
        }
        return stack;
    }

    private static void setOrRemove(HttpServletRequest request, String name, Object value) {
        // Null stands for an absent attribute, both when saving and when restoring.
        if (value == null) {
            request.removeAttribute(name);
        } else {
            request.setAttribute(name, value);
        }
    }
}
