/*
 * Both methods share one list per servlet context, which urls() creates on first use; each method
 * locks the list while it reads or changes it.
 */
package com.bea.netuix.launch;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import com.bea.portlet.compression.IUrlCompression;
import com.bea.portlet.compression.UrlCompressionException;

/**
 * URL compression for UrlTest's scratch portal: a compressed URL is
 * <code>&lt;context&gt;/&lt;pattern&gt;?__c=&lt;n&gt;</code>, n the number of the URL in a list
 * kept in the servlet context; expanding gives the URL's path below the context, which the
 * compression servlet forwards to.
 */
public class StoredUrlCompression implements IUrlCompression {
    private static final String LIST_ATTRIBUTE = StoredUrlCompression.class.getName();

    private String urlPattern;

    /**
     * indexOf and add run under the list's lock, so a URL gets one number: the first URL is 0, a
     * second distinct one 1, and the first again gives 0.
     */
    public String getCompressedUrlFor(ServletContext context, HttpServletRequest req, String url) {
        List<String> urls = urls(context);
        int n;
        synchronized (urls) {
            n = urls.indexOf(url);
            if (n < 0) {
                urls.add(url);
                n = urls.size() - 1;
            }
        }
        return req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort()
            + req.getContextPath() + "/" + urlPattern + "?" + COMPRESSED_URL_REQUEST_PARAM + "=" + n;
    }

    public String getExpandedUrlFor(ServletContext context, HttpServletRequest req, String compressedUrl)
            throws UrlCompressionException {
        if (compressedUrl == null) {
            return null;
        }
        List<String> urls = urls(context);
        String url;
        synchronized (urls) {
            // Nine digits at most always fit in an int; anything else, or an index past the end of
            // the list, raises UrlCompressionException.
            int n = compressedUrl.matches("[0-9]{1,9}") ? Integer.parseInt(compressedUrl) : -1;
            if (n < 0 || n >= urls.size()) {
                throw new UrlCompressionException("no compressed URL " + compressedUrl);
            }
            url = urls.get(n);
        }
        String prefix = req.getContextPath() + "/";
        int at = url.indexOf(prefix, url.indexOf("://") + 3);
        return url.substring(at + prefix.length() - 1);
    }

    public void setUrlPattern(String urlPattern) {
        this.urlPattern = urlPattern;
    }

    @SuppressWarnings("unchecked")
    private static List<String> urls(ServletContext context) {
        // Locks on the class, so two first calls for one context cannot each put a new list.
        synchronized (StoredUrlCompression.class) {
            Object urls = context.getAttribute(LIST_ATTRIBUTE);
            if (urls == null) {
                urls = new ArrayList<String>();
                context.setAttribute(LIST_ATTRIBUTE, urls);
            }
            return (List<String>) urls;
        }
    }
}
