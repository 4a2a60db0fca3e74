package com.bea.netuix.servlets.controls.content;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * The response handed to backing files: header and cookie calls are recorded here instead of
 * reaching the wrapped response, so the content can copy them over later (see
 * JspContent.transferHeaders). Everything else goes to the wrapped response.
 */
public class HttpServletResponseImpl extends HttpServletResponseWrapper {

    /**
     * Name under which added cookies are recorded.
     */
    private static final String SET_COOKIE = "Set-Cookie";

    /**
     * Header name (any letter case) to its values: String, Integer, Date or Cookie.
     */
    private final Map<String, List<Object>> headers =
        new TreeMap<String, List<Object>>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Nothing is recorded yet. Headers reach the wrapped response only when the content copies
     * them over.
     */
    public HttpServletResponseImpl(HttpServletResponse response) {
        super(response);
    }

    /**
     * The recorded headers, name to the list of its values in call order. Strings come from
     * set/addHeader, Integers from the int headers, Dates from the date headers, Cookies from
     * addCookie.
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

    /**
     * Cookies share the "Set-Cookie" entry, so setHeader("Set-Cookie", ...) replaces the cookies
     * already recorded by addCookie.
     */
    public void addCookie(Cookie cookie) {
        add(SET_COOKIE, cookie);
    }

    public boolean containsHeader(String name) {
        // The wrapped response is asked as well, so this also sees headers set before this wrapper
        // recorded anything.
        return headers.containsKey(name) || super.containsHeader(name);
    }

    /**
     * Replaces the recorded values of the header; a null value removes the header.
     */
    private void set(String name, Object value) {
        // With a null value the name is removed, which drops everything added under it so far,
        // including values from the add methods.
        if (value == null) {
            headers.remove(name);
            return;
        }
        List<Object> values = new ArrayList<Object>();
        values.add(value);
        headers.put(name, values);
    }

    private void add(String name, Object value) {
        // A null value is ignored, so no empty list is created for the name.
        if (value == null) {
            return;
        }
        // The TreeMap compares names ignoring case, so "Cache-Control" and "cache-control" add to
        // the same list.
        List<Object> values = headers.get(name);
        if (values == null) {
            values = new ArrayList<Object>();
            headers.put(name, values);
        }
        values.add(value);
    }
}
