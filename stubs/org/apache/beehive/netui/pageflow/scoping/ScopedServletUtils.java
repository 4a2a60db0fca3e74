/*
 * Stand-in for the scoping utilities of a web framework's page flow runtime: making scoped
 * requests and responses, finding them in a chain of wrappers, and scoping parameter names.
 */
package org.apache.beehive.netui.pageflow.scoping;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Scoped requests and responses, one of each per scope key and request.
 */
public class ScopedServletUtils {
    private static final String REQUEST_ATTR_PREFIX = ScopedServletUtils.class.getName()
            + ".request:";
    private static final String RESPONSE_ATTR_PREFIX = ScopedServletUtils.class.getName()
            + ".response:";

    private ScopedServletUtils() {
    }

    /**
     * The scoped request for the scope key, made on first call and kept as an attribute of the
     * real request, so later calls in the same request get the same object (with its scoped
     * attributes).
     *
     * @param overrideURI a web app path ("/m/MController.jpf") to use as the request's path, or
     *        null to keep it
     */
    public static ScopedRequest getScopedRequest(HttpServletRequest realRequest,
            String overrideURI, ServletContext servletContext, Object scopeKey) {
        String attr = REQUEST_ATTR_PREFIX + scopeKey;
        Object cached = realRequest.getAttribute(attr);
        if (cached instanceof ScopedRequest) {
            ScopedRequest scopedRequest = (ScopedRequest) cached;
            if (overrideURI != null) {
                scopedRequest.setRequestURI(scopedRequest.getOuterRequest().getContextPath()
                        + overrideURI);
            }
            return scopedRequest;
        }
        ScopedRequest scopedRequest = new ScopedRequest(realRequest, overrideURI, scopeKey);
        realRequest.setAttribute(attr, scopedRequest);
        return scopedRequest;
    }

    /**
     * The scoped response for the scoped request's key, made on first call and kept for the rest
     * of the request, so what it recorded can be read after the page ran.
     */
    public static ScopedResponse getScopedResponse(HttpServletResponse realResponse,
            ScopedRequest scopedRequest) {
        HttpServletRequest outer = scopedRequest.getOuterRequest();
        String attr = RESPONSE_ATTR_PREFIX + scopedRequest.getScopeKey();
        Object cached = outer.getAttribute(attr);
        if (cached instanceof ScopedResponse) {
            return (ScopedResponse) cached;
        }
        ScopedResponse scopedResponse = new ScopedResponse(scopedRequest, realResponse);
        outer.setAttribute(attr, scopedResponse);
        return scopedResponse;
    }

    /**
     * The first scoped request found in the chain of wrappers from the given request inwards, or
     * null.
     */
    public static ScopedRequest unwrapRequest(ServletRequest request) {
        ServletRequest r = request;
        while (r != null) {
            if (r instanceof ScopedRequest) {
                return (ScopedRequest) r;
            }
            if (!(r instanceof ServletRequestWrapper)) {
                break;
            }
            r = ((ServletRequestWrapper) r).getRequest();
        }
        return null;
    }

    /**
     * The request outside every scoped request in the chain; the request itself when it is not
     * scoped.
     */
    public static HttpServletRequest getOuterRequest(HttpServletRequest request) {
        HttpServletRequest r = request;
        ScopedRequest scoped;
        while ((scoped = unwrapRequest(r)) != null) {
            r = scoped.getOuterRequest();
        }
        return r;
    }

    /**
     * The name as the outer request carries it for the scope: the scope key followed by the
     * name; the name itself for a null or empty key.
     */
    public static String getScopedName(String baseName, Object scopeKey) {
        return scopeKey == null ? baseName : scopeKey + baseName;
    }
}
