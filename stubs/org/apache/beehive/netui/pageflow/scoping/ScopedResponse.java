/*
 * Stand-in for the scoped response of a web framework's page flow runtime: a response wrapper
 * that records what a page flow does to the response instead of doing it.
 */
package org.apache.beehive.netui.pageflow.scoping;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Headers, cookies, redirects and errors are recorded here and do not reach the wrapped
 * response; the caller copies them over (headers) or acts on them (redirect, error). Output goes
 * to the wrapped response. Made and kept per request by
 * {@link ScopedServletUtils#getScopedResponse}.
 */
public class ScopedResponse extends HttpServletResponseWrapper {
    /** Name under which added cookies are recorded. */
    private static final String SET_COOKIE = "Set-Cookie";

    private final ScopedRequest scopedRequest;

    /** Header name (any letter case) to its values: String, Integer, Date or Cookie. */
    private final Map<String, List<Object>> headers =
            new TreeMap<String, List<Object>>(String.CASE_INSENSITIVE_ORDER);

    private String redirectURI;
    private int statusCode = SC_OK;
    private String statusMessage;
    private boolean error;

    public ScopedResponse(ScopedRequest scopedRequest, HttpServletResponse response) {
        super(response);
        this.scopedRequest = scopedRequest;
    }

    /**
     * The recorded headers, name to the list of its values in call order: Strings from
     * set/addHeader, Integers from the int headers, Dates from the date headers, Cookies (under
     * "Set-Cookie") from addCookie.
     */
    public Map getHeaders() {
        return headers;
    }

    public void setHeader(String name, String value) {
        set(name, value);
    }

    public void addHeader(String name, String value) {
        add(name, value);
    }

    public void setIntHeader(String name, int value) {
        set(name, Integer.valueOf(value));
    }

    public void addIntHeader(String name, int value) {
        add(name, Integer.valueOf(value));
    }

    public void setDateHeader(String name, long date) {
        set(name, new Date(date));
    }

    public void addDateHeader(String name, long date) {
        add(name, new Date(date));
    }

    public void addCookie(Cookie cookie) {
        add(SET_COOKIE, cookie);
    }

    public boolean containsHeader(String name) {
        return headers.containsKey(name);
    }

    /**
     * Records the redirect. A location that is not absolute and does not start with '/' is taken
     * relative to the scoped request's URI.
     */
    public void sendRedirect(String location) {
        String uri = location;
        if (uri.indexOf("://") < 0 && !uri.startsWith("/")) {
            String base = scopedRequest.getRequestURI();
            uri = base.substring(0, base.lastIndexOf('/') + 1) + uri;
        }
        redirectURI = uri;
    }

    public void sendError(int sc) {
        sendError(sc, null);
    }

    public void sendError(int sc, String msg) {
        error = true;
        statusCode = sc;
        statusMessage = msg;
    }

    public void setStatus(int sc) {
        statusCode = sc;
    }

    public int getStatus() {
        return statusCode;
    }

    /** Whether sendRedirect was called. */
    public boolean didRedirect() {
        return redirectURI != null;
    }

    /** The recorded redirect location, or null. */
    public String getRedirectURI() {
        return redirectURI;
    }

    /** Whether sendError was called. */
    public boolean isError() {
        return error;
    }

    /** The status set or sent; 200 when none was. */
    public int getStatusCode() {
        return statusCode;
    }

    /** The message sent with the error, or null. */
    public String getStatusMessage() {
        return statusMessage;
    }

    private void set(String name, Object value) {
        if (value == null) {
            headers.remove(name);
            return;
        }
        List<Object> values = new ArrayList<Object>();
        values.add(value);
        headers.put(name, values);
    }

    private void add(String name, Object value) {
        if (value == null) {
            return;
        }
        List<Object> values = headers.get(name);
        if (values == null) {
            values = new ArrayList<Object>();
            headers.put(name, values);
        }
        values.add(value);
    }
}
