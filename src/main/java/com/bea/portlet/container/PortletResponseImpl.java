package com.bea.portlet.container;

import javax.portlet.PortletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

import com.bea.portlet.context.UrlRewriter;

/**
 * What both responses share: the namespace and URL encoding, both from the portal's URL
 * rewriter.
 */
abstract class PortletResponseImpl implements PortletResponse {

    private final PortletRequestImpl request;
    private final HttpServletResponse httpResponse;

    PortletResponseImpl(PortletRequestImpl request, HttpServletResponse httpResponse) {
        this.request = request;
        this.httpResponse = httpResponse;
    }

    HttpServletResponse getHttpServletResponse() {
        return httpResponse;
    }

    PortletRequestImpl getRequest() {
        return request;
    }

    UrlRewriter getUrlRewriter() {
        UrlRewriter rewriter = request.getContainerRequest().getUrlRewriter();
        if (rewriter == null) {
            // Fails here with a clear message. URLs, the namespace and the URL factories all need
            // the rewriter.
            throw new IllegalStateException("the portal gave no URL rewriter");
        }
        return rewriter;
    }

    public void addProperty(Cookie cookie) {
        if (cookie == null) {
            throw new IllegalArgumentException("cookie is null");
        }
        // The cookie itself is passed on under "Set-Cookie"; the subclass decides what to do with
        // it.
        addProperty("Set-Cookie", cookie);
    }

    public void addProperty(String key, String value) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }
        // The cast to Object selects the abstract overload; without it this call would recurse
        // into itself.
        addProperty(key, (Object) value);
    }

    public void setProperty(String key, String value) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }
        // As above, the cast selects the abstract overload.
        setProperty(key, (Object) value);
    }

    /**
     * Adds a response property: a String or a Cookie.
     */
    abstract void addProperty(String key, Object value);

    abstract void setProperty(String key, Object value);

    /**
     * Elements for the page's head are not supported; they are dropped.
     */
    public void addProperty(String key, Element element) {
        // The element is dropped, but a null key is still refused as the API requires.
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }
    }

    public Element createElement(String tagName) throws DOMException {
        try {
            // A new document is built on every call; the element belongs to that throwaway
            // document. ParserConfigurationException is rethrown unchecked because the signature
            // allows only DOMException.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement(tagName);
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @param path an absolute http(s) URL or a web-app path starting with "/"
     * @return a portal URL for the resource
     */
    public String encodeURL(String path) {
        return getUrlRewriter().rewriteUrl(path);
    }

    /**
     * @return the prefix the portal strips from this window's parameter names, e.g. "w1_"; form
     *         fields named with it reach the portlet under the rest of their name
     */
    public String getNamespace() {
        // Encoding the empty name yields the bare prefix.
        return getUrlRewriter().encodeNamespace("");
    }
}
