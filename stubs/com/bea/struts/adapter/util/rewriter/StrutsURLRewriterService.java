/*
 * Stand-in for the URL rewriter service of a Struts 1 adapter library (not served by any
 * registry): keeps the rewriter registered for a request and applies it.
 */
package com.bea.struts.adapter.util.rewriter;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * The {@link StrutsURLRewriter} of a request, kept as a request attribute (so a scoped request
 * keeps its own).
 */
public class StrutsURLRewriterService {
    private static final String REWRITER_ATTR = StrutsURLRewriterService.class.getName()
            + ".rewriter";

    private StrutsURLRewriterService() {
    }

    /** Makes the rewriter the request's one, in place of any registered before. */
    public static void registerURLRewriter(ServletRequest request, StrutsURLRewriter rewriter) {
        request.setAttribute(REWRITER_ATTR, rewriter);
    }

    /** Removes the request's rewriter. */
    public static void unregisterURLRewriter(ServletRequest request) {
        request.removeAttribute(REWRITER_ATTR);
    }

    /** The request's rewriter, or null. */
    public static StrutsURLRewriter getURLRewriter(ServletRequest request) {
        Object rewriter = request.getAttribute(REWRITER_ATTR);
        return rewriter instanceof StrutsURLRewriter ? (StrutsURLRewriter) rewriter : null;
    }

    /**
     * The URL as the request's rewriter gives it; unchanged without one.
     *
     * @param type the kind of URL: "action", "secure-action", "resource" or "secure-resource"
     */
    public static String rewriteURL(ServletContext servletContext, ServletRequest request,
            ServletResponse response, String url, String type) {
        StrutsURLRewriter rewriter = getURLRewriter(request);
        return rewriter == null ? url
                : rewriter.rewriteURL(servletContext, request, response, url, type);
    }
}
