/*
 * Stand-in for the default URL rewriter of a Struts 1 adapter library (not served by any
 * registry): Struts' own URLs, the base of container rewriters.
 */
package com.bea.struts.adapter.util.rewriter;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Leaves URLs as Struts makes them; forwards are real servlet forwards.
 */
public class DefaultStrutsURLRewriter implements StrutsURLRewriter {

    /** The URL unchanged. */
    public String rewriteURL(ServletContext servletContext, ServletRequest request,
            ServletResponse response, String url, String type) {
        return url;
    }

    public boolean isStandAloneForward() {
        return true;
    }
}
