/*
 * Stand-in for the URL rewriter of a Struts 1 adapter library (not served by any registry): the
 * hook through which a container (e.g. a portal) changes the URLs of Struts pages.
 */
package com.bea.struts.adapter.util.rewriter;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Rewrites the URLs of Struts pages. Registered per request with
 * {@link StrutsURLRewriterService}.
 */
public interface StrutsURLRewriter {

    /**
     * The URL as the page should show it.
     *
     * @param type the kind of URL: "action", "secure-action", "resource" or "secure-resource"
     */
    String rewriteURL(ServletContext servletContext, ServletRequest request,
            ServletResponse response, String url, String type);

    /**
     * Whether the pages actions forward to are shown on their own (a real servlet forward);
     * false when the container shows them itself.
     */
    boolean isStandAloneForward();
}
