/*
 * Stand-in for the URL rewriting registry of a web framework: the rewriters and the templated URL
 * formatter registered on a request, and the calls pages make to rewrite their URLs through them.
 */
package org.apache.beehive.netui.core.urls;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Rewriters and the formatter are kept as attributes of the request they were registered on
 * (for a scoped request, in its own scope). A page rewrites a link like this:
 * <pre>
 * MutableURI uri = new MutableURI("next.do", false);
 * URLRewriterService.rewriteURL(application, request, response, uri, URLType.ACTION, false);
 * String href = URLRewriterService.getTemplatedURL(application, request, uri, "action",
 *         MutableURI.getDefaultContext());
 * </pre>
 * and names a form field with {@link #getNamePrefix} in front of its name.
 */
public class URLRewriterService {
    private static final String REWRITERS_ATTR = URLRewriterService.class.getName() + ".rewriters";
    private static final String FORMATTER_ATTR = URLRewriterService.class.getName() + ".formatter";

    private URLRewriterService() {
    }

    /**
     * Adds a rewriter after those already registered. Nothing is added when a registered rewriter
     * allows no others, or when this one allows no others and some are registered.
     *
     * @return whether the rewriter is now registered
     */
    public static boolean registerURLRewriter(ServletRequest request, URLRewriter rewriter) {
        List<URLRewriter> rewriters = getRewriters(request, true);
        if (rewriters.contains(rewriter)) {
            return true;
        }
        for (URLRewriter registered : rewriters) {
            if (!registered.allowOtherRewriters()) {
                return false;
            }
        }
        if (!rewriter.allowOtherRewriters() && !rewriters.isEmpty()) {
            return false;
        }
        rewriters.add(rewriter);
        return true;
    }

    public static void unregisterURLRewriter(ServletRequest request, URLRewriter rewriter) {
        List<URLRewriter> rewriters = getRewriters(request, false);
        if (rewriters != null) {
            rewriters.remove(rewriter);
            if (rewriters.isEmpty()) {
                request.removeAttribute(REWRITERS_ATTR);
            }
        }
    }

    public static void unregisterAllURLRewriters(ServletRequest request) {
        request.removeAttribute(REWRITERS_ATTR);
    }

    /**
     * Sets the request's formatter, replacing any other.
     */
    public static void registerTemplatedURLFormatter(ServletRequest request,
            TemplatedURLFormatter formatter) {
        request.setAttribute(FORMATTER_ATTR, formatter);
    }

    public static void unregisterTemplatedURLFormatter(ServletRequest request) {
        request.removeAttribute(FORMATTER_ATTR);
    }

    /**
     * Runs the registered rewriters over the URL, in the order they were registered. Without
     * rewriters the URL stays as it is.
     */
    public static void rewriteURL(ServletContext servletContext, ServletRequest request,
            ServletResponse response, MutableURI url, URLType type, boolean needsToBeSecure) {
        List<URLRewriter> rewriters = getRewriters(request, false);
        if (rewriters == null) {
            return;
        }
        for (URLRewriter rewriter : new ArrayList<URLRewriter>(rewriters)) {
            rewriter.rewriteURL(servletContext, request, response, url, type, needsToBeSecure);
        }
    }

    /**
     * The text of a page's URL ("next.do", "index.jsp") after the registered rewriters and the
     * formatter, as a page writes it into a link or form; unchanged when it does not parse. A
     * relative path is first taken relative to the page ("index.jsp" on /ctx/m/next.jsp is
     * /ctx/m/index.jsp).
     */
    public static String rewriteURL(ServletContext servletContext, ServletRequest request,
            ServletResponse response, String url, URLType type) {
        String path = url;
        if (request instanceof HttpServletRequest && path.indexOf(':') < 0
                && !path.startsWith("/") && !path.startsWith("#")) {
            Object page = request.getAttribute("javax.servlet.include.request_uri");
            String base = page instanceof String ? (String) page
                    : ((HttpServletRequest) request).getRequestURI();
            path = base.substring(0, base.lastIndexOf('/') + 1) + path;
        }
        MutableURI uri;
        try {
            uri = new MutableURI(path, false);
        } catch (URISyntaxException e) {
            return url;
        }
        rewriteURL(servletContext, request, response, uri, type, false);
        return getTemplatedURL(servletContext, request, uri,
                type == URLType.RESOURCE ? "resource" : "action", MutableURI.getDefaultContext());
    }

    /**
     * The prefixes of the registered rewriters for the parameter name, joined; "" without
     * rewriters.
     */
    public static String getNamePrefix(ServletContext servletContext, ServletRequest request,
            String name) {
        List<URLRewriter> rewriters = getRewriters(request, false);
        if (rewriters == null) {
            return "";
        }
        StringBuilder prefix = new StringBuilder();
        for (URLRewriter rewriter : rewriters) {
            String p = rewriter.getNamePrefix(servletContext, request, name);
            if (p != null) {
                prefix.append(p);
            }
        }
        return prefix.toString();
    }

    /**
     * The text of the URL through the request's formatter, or as the URI writes itself in the
     * given context when no formatter is registered.
     */
    public static String getTemplatedURL(ServletContext servletContext, ServletRequest request,
            MutableURI uri, String urlTemplate, URIContext uriContext) {
        Object formatter = request.getAttribute(FORMATTER_ATTR);
        if (formatter instanceof TemplatedURLFormatter) {
            return ((TemplatedURLFormatter) formatter).getTemplatedURL(servletContext, request, uri,
                    urlTemplate, uriContext);
        }
        return uri.getURIString(uriContext);
    }

    @SuppressWarnings("unchecked")
    private static List<URLRewriter> getRewriters(ServletRequest request, boolean create) {
        Object rewriters = request.getAttribute(REWRITERS_ATTR);
        if (rewriters instanceof List) {
            return (List<URLRewriter>) rewriters;
        }
        if (!create) {
            return null;
        }
        List<URLRewriter> list = new ArrayList<URLRewriter>();
        request.setAttribute(REWRITERS_ATTR, list);
        return list;
    }
}
