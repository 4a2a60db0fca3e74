/*
 * Holds the parameters and secure flag of a portlet URL and writes the URL text that subclasses
 * produce through toString(), optionally XML-escaped. Parameters live in one insertion-ordered map
 * whose arrays are copied both on the way in and on the way out, so callers never share an array
 * with it. Properties are checked for a null key and otherwise ignored.
 */
package com.bea.portlet.container;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.portlet.BaseURL;
import javax.portlet.PortletSecurityException;

/**
 * Parameters and security of a portlet URL; the subclasses build the URL text.
 */
abstract class BaseURLImpl implements BaseURL {

    /**
     * Insertion order decides the order of the parameters in the URL text; putting an existing
     * name again keeps its original position.
     */
    private final Map<String, String[]> parameters = new LinkedHashMap<String, String[]>();
    private boolean secure;

    boolean isSecure() {
        return secure;
    }

    /**
     * @return the parameters as the URL rewriter takes them
     */
    Map<String, List<String>> getParameterLists() {
        // Each call builds new mutable lists, so the rewriter may change them without touching
        // this URL.
        Map<String, List<String>> result = new LinkedHashMap<String, List<String>>();
        for (Map.Entry<String, String[]> entry : parameters.entrySet()) {
            result.put(entry.getKey(), new ArrayList<String>(Arrays.asList(entry.getValue())));
        }
        return result;
    }

    public void setParameter(String name, String value) {
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        }
        if (value == null) {
            parameters.remove(name);
        } else {
            parameters.put(name, new String[] {value});
        }
    }

    public void setParameter(String name, String[] values) {
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        }
        if (values == null) {
            parameters.remove(name);
        } else {
            // Cloning keeps later changes to the caller's array out of the URL.
            parameters.put(name, values.clone());
        }
    }

    public void setParameters(Map<String, String[]> params) {
        if (params == null) {
            throw new IllegalArgumentException("parameters are null");
        }
        // The old parameters are cleared before the new entries are checked, so a null name or
        // values stops the loop and leaves only the entries copied before it.
        parameters.clear();
        for (Map.Entry<String, String[]> entry : params.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                throw new IllegalArgumentException("null name or values");
            }
            parameters.put(entry.getKey(), entry.getValue().clone());
        }
    }

    public void setSecure(boolean secure) throws PortletSecurityException {
        this.secure = secure;
    }

    public Map<String, String[]> getParameterMap() {
        Map<String, String[]> copy = new LinkedHashMap<String, String[]>();
        for (Map.Entry<String, String[]> entry : parameters.entrySet()) {
            copy.put(entry.getKey(), entry.getValue().clone());
        }
        return copy;
    }

    public void write(Writer out) throws IOException {
        write(out, false);
    }

    /**
     * @param escapeXML true to write '&amp;', '&lt;', '&gt;', '"' and '\'' as XML entities
     */
    public void write(Writer out, boolean escapeXML) throws IOException {
        String url = toString();
        if (escapeXML) {
            // An existing "&amp;" is first reduced to "&" so it is not escaped twice:
            // "a=1&amp;b=2&c=3" becomes "a=1&amp;b=2&amp;c=3".
            url = url.replace("&amp;", "&").replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&#034;").replace("'", "&#039;");
        }
        out.write(url);
    }

    /**
     * Portal URLs carry no properties; they are dropped.
     */
    public void addProperty(String key, String value) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }
    }

    public void setProperty(String key, String value) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }
    }
}
