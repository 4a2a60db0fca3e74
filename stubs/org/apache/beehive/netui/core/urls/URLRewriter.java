/*
 * Stand-in for the URL rewriter base class of a web framework: registered per request with
 * URLRewriterService, it rewrites the URLs that pages write and prefixes parameter names.
 */
package org.apache.beehive.netui.core.urls;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Rewrites URLs and parameter names for one request.
 */
public abstract class URLRewriter {
    private boolean allowOtherRewriters = true;

    /**
     * The prefix put in front of the parameter name, e.g. a scope key; "" for none.
     */
    public abstract String getNamePrefix(ServletContext servletContext, ServletRequest request,
            String name);

    /**
     * Rewrites the URL in place.
     */
    public abstract void rewriteURL(ServletContext servletContext, ServletRequest request,
            ServletResponse response, MutableURI url, URLType type, boolean needsToBeSecure);

    /**
     * Whether other rewriters may be registered on a request together with this one.
     */
    public boolean allowOtherRewriters() {
        return allowOtherRewriters;
    }

    public void setAllowOtherRewriters(boolean allowOtherRewriters) {
        this.allowOtherRewriters = allowOtherRewriters;
    }
}
