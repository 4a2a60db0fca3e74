package com.bea.portlet.adapter.faces;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The portal's request as the Faces view of one window sees it: a request for the view's URI
 * (the content URI, e.g. "/faces/page.faces"), with
 * <ul>
 * <li>parameters: those scoped to the window (name after the scope key) over the plain ones,
 * over those in the content URI's query;</li>
 * <li>attributes: set ones are kept apart for the window, for the rest of the portal request
 * (so the render after an action sees what the action set); reads fall back to the portal
 * request's, except the include attributes of a page the portal is rendering around the
 * view.</li>
 * </ul>
 * Made by {@link FacesContentStub#getFacesRequest}.
 */
public class FacesRequest extends HttpServletRequestWrapper {
    /**
     * Suffixed with the scope key, so each window keeps its own attribute map on the portal
     * request.
     */
    private static final String ATTRIBUTES_ATTR = FacesRequest.class.getName() + ".attributes:";
    private static final String INCLUDE_PREFIX = "javax.servlet.include.";

    private final String scopeKey;
    private final boolean clientRequest;
    private final Map<String, Object> attributes;
    private String contentURI;
    /** The URI being forwarded to, standing in for the content URI until a new one is set. */
    private String forwardURI;
    private boolean dispatching;

    FacesRequest(HttpServletRequest request, String contentURI, String scopeKey,
            boolean clientRequest) {
        super(request);
        this.contentURI = contentURI;
        // A null key becomes "", which turns off scoped parameters and shares the attribute map
        // with other unscoped windows.
        this.scopeKey = scopeKey == null ? "" : scopeKey;
        this.clientRequest = clientRequest;
        this.attributes = getWindowAttributes(request, this.scopeKey);
    }

    /** The window's scope key: its label. */
    public String getScopeKey() {
        return scopeKey;
    }

    /** The view's URI in the web app, possibly with a query. */
    public String getContentURI() {
        return contentURI;
    }

    /** Makes the request one for another view (and ends a forward set up before). */
    public void setContentURI(String contentURI) {
        this.contentURI = contentURI;
        this.forwardURI = null;
    }

    /**
     * Makes the request one forwarded to the URI: it reports that path, and the forward
     * attributes hold what it reported before.
     */
    public void setUpForForward(String uri) {
        // These run before forwardURI is set, so they record the pre-forward path and query;
        // setting forwardURI first would store the target instead.
        attributes.put("javax.servlet.forward.request_uri", getRequestURI());
        attributes.put("javax.servlet.forward.context_path", getContextPath());
        attributes.put("javax.servlet.forward.servlet_path", getServletPath());
        String query = getQueryString();
        if (query != null) {
            attributes.put("javax.servlet.forward.query_string", query);
        } else {
            attributes.remove("javax.servlet.forward.query_string");
        }
        // Removed because getPathInfo always reports null.
        attributes.remove("javax.servlet.forward.path_info");
        this.forwardURI = uri;
    }

    /** Whether the window's content is returned to the caller instead of shown in the window. */
    public boolean isClientRequest() {
        return clientRequest;
    }

    /** Set while the view dispatches to a page of its own, whose include attributes then show. */
    void setDispatching(boolean dispatching) {
        this.dispatching = dispatching;
    }

    public String getServletPath() {
        return path(currentURI());
    }

    public String getPathInfo() {
        return null;
    }

    public String getRequestURI() {
        // Never carries the query; for context "/ctx" and content URI "/faces/page.faces?x=1" this
        // is "/ctx/faces/page.faces".
        return getContextPath() + getServletPath();
    }

    public StringBuffer getRequestURL() {
        StringBuffer url = new StringBuffer();
        String scheme = getScheme();
        url.append(scheme).append("://").append(getServerName());
        int port = getServerPort();
        if (port > 0 && !(("http".equals(scheme) && port == 80)
                || ("https".equals(scheme) && port == 443))) {
            url.append(':').append(port);
        }
        return url.append(getRequestURI());
    }

    public String getQueryString() {
        String uri = currentURI();
        int q = uri == null ? -1 : uri.indexOf('?');
        // Everything after the first '?', including any fragment; queryParameters strips that.
        return q >= 0 ? uri.substring(q + 1) : null;
    }

    public String getParameter(String name) {
        String[] values = getParameterValues(name);
        return values == null || values.length == 0 ? null : values[0];
    }

    public String[] getParameterValues(String name) {
        return getParameterMap().get(name);
    }

    public Map<String, String[]> getParameterMap() {
        // Later puts win, so the query loses to plain parameters and plain ones lose to scoped
        // ones. With key "w1_", outer "id=3" and "w1_id=5", "id" is "5".
        Map<String, String[]> map = new LinkedHashMap<String, String[]>(queryParameters());
        Map<String, String[]> outer = super.getParameterMap();
        map.putAll(outer);
        if (scopeKey.length() > 0) {
            for (Map.Entry<String, String[]> entry : outer.entrySet()) {
                String name = entry.getKey();
                // The length check keeps a parameter named exactly the scope key from mapping to
                // an empty name. Scoped names also stay in the map under their full names.
                if (name.startsWith(scopeKey) && name.length() > scopeKey.length()) {
                    map.put(name.substring(scopeKey.length()), entry.getValue());
                }
            }
        }
        // Rebuilt on every call, so each getParameter reparses the query.
        return Collections.unmodifiableMap(map);
    }

    public Enumeration<String> getParameterNames() {
        return Collections.enumeration(getParameterMap().keySet());
    }

    public Object getAttribute(String name) {
        // The window's own attributes win, even include attributes, dispatching or not.
        if (attributes.containsKey(name)) {
            return attributes.get(name);
        }
        // Hides the include attributes of the portal page around the view; null is returned
        // without consulting the portal request.
        if (!dispatching && name.startsWith(INCLUDE_PREFIX)) {
            return null;
        }
        return super.getAttribute(name);
    }

    public Enumeration<String> getAttributeNames() {
        Set<String> names = new LinkedHashSet<String>(attributes.keySet());
        for (Enumeration<String> e = super.getAttributeNames(); e.hasMoreElements();) {
            String name = e.nextElement();
            if (dispatching || !name.startsWith(INCLUDE_PREFIX)) {
                names.add(name);
            }
        }
        return Collections.enumeration(names);
    }

    /** Sets the attribute for the window only; null removes it. */
    public void setAttribute(String name, Object value) {
        if (value == null) {
            removeAttribute(name);
        } else {
            attributes.put(name, value);
        }
    }

    public void removeAttribute(String name) {
        attributes.remove(name);
    }

    private String currentURI() {
        return forwardURI != null ? forwardURI : contentURI;
    }

    /** The URI without query and fragment; "" for none. */
    private static String path(String uri) {
        if (uri == null) {
            return "";
        }
        int end = uri.length();
        int q = uri.indexOf('?');
        if (q >= 0) {
            end = q;
        }
        int hash = uri.indexOf('#');
        // A '#' counts only when it comes before the query.
        if (hash >= 0 && hash < end) {
            end = hash;
        }
        return uri.substring(0, end);
    }

    /** The parameters in the query of the current URI. */
    private Map<String, String[]> queryParameters() {
        String query = getQueryString();
        Map<String, String[]> map = new LinkedHashMap<String, String[]>();
        if (query == null) {
            return map;
        }
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        Map<String, List<String>> lists = new LinkedHashMap<String, List<String>>();
        for (String pair : query.split("&")) {
            // Splitting "a=1&amp;b=2" on '&' gives "amp;b=2"; the prefix is dropped so escaped
            // separators still yield "b".
            if (pair.startsWith("amp;")) {
                pair = pair.substring("amp;".length());
            }
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq >= 0 ? pair.substring(0, eq) : pair);
            // A name with no '=' gets the value "".
            String value = eq >= 0 ? decode(pair.substring(eq + 1)) : "";
            List<String> values = lists.get(name);
            if (values == null) {
                values = new ArrayList<String>();
                lists.put(name, values);
            }
            values.add(value);
        }
        for (Map.Entry<String, List<String>> entry : lists.entrySet()) {
            map.put(entry.getKey(), entry.getValue().toArray(new String[0]));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // Malformed escapes such as "%zz" make URLDecoder throw; the raw text is kept.
            return s;
        }
    }

    /** The attributes of the window's Faces requests in this portal request. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> getWindowAttributes(HttpServletRequest request,
            String scopeKey) {
        String attr = ATTRIBUTES_ATTR + scopeKey;
        Object map = request.getAttribute(attr);
        // Reuses the map an earlier Faces request of this window made in the same portal request,
        // which is how the render sees the action's attributes.
        if (map instanceof Map) {
            return (Map<String, Object>) map;
        }
        Map<String, Object> attributes = new LinkedHashMap<String, Object>();
        request.setAttribute(attr, attributes);
        return attributes;
    }
}
