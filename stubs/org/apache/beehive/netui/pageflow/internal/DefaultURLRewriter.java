/*
 * Stand-in for the default URL rewriter of a web framework's page flow runtime, the base of
 * rewriters that change only some of its behaviour.
 */
package org.apache.beehive.netui.pageflow.internal;

import java.net.URISyntaxException;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.beehive.netui.core.urls.MutableURI;
import org.apache.beehive.netui.core.urls.URIContext;
import org.apache.beehive.netui.core.urls.URLRewriter;
import org.apache.beehive.netui.core.urls.URLType;

/**
 * Prefixes no names and only adds session tracking to relative URLs.
 */
public class DefaultURLRewriter extends URLRewriter {

    public String getNamePrefix(ServletContext servletContext, ServletRequest request,
            String name) {
        return "";
    }

    /**
     * Passes a relative URL through the response's encodeURL; other URLs stay as they are.
     */
    public void rewriteURL(ServletContext servletContext, ServletRequest request,
            ServletResponse response, MutableURI url, URLType type, boolean needsToBeSecure) {
        if (url.isAbsolute() || !(response instanceof HttpServletResponse)) {
            return;
        }
        URIContext context = MutableURI.getDefaultContext();
        context.setUseAmpEntity(false);
        String encoded = ((HttpServletResponse) response).encodeURL(url.getURIString(context));
        try {
            url.setURI(encoded, true);
        } catch (URISyntaxException e) {
            // the response made it from a URI that parsed; keep the URI unchanged
        }
    }
}
