/*
 * Stand-in for the templated URL formatter base class of a web framework: registered per request
 * with URLRewriterService, it turns a rewritten URL into its final text.
 */
package org.apache.beehive.netui.core.urls;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;

/**
 * Writes a URL out, optionally through the URL template registered for its kind.
 */
public abstract class TemplatedURLFormatter {

    /**
     * The text of the URL.
     *
     * @param urlTemplate the template kind ("action", "secure-action", "resource",
     *        "secure-resource")
     */
    public abstract String getTemplatedURL(ServletContext servletContext, ServletRequest request,
            MutableURI uri, String urlTemplate, URIContext uriContext);
}
