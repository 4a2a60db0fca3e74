/*
 * Stand-in for the scoped request of a web framework's page flow runtime: a request wrapper that
 * lets one of several page flows on a page see only its own parameters and attributes.
 */
package org.apache.beehive.netui.pageflow.scoping;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The request as one scope (a scope key, e.g. a portlet's id) sees it:
 * <ul>
 * <li>parameters: only those of the outer request whose names start with the scope key, seen
 * without it (<code>p1_actionOverride</code> is <code>_actionOverride</code> in scope
 * <code>p1</code>); with the empty key, all of them;</li>
 * <li>attributes: set ones are kept in this scope, reads fall back to the outer request's;
 * names registered with {@link #registerOuterAttribute} are read and set in the outer
 * request;</li>
 * <li>request URI: the outer one unless overridden, e.g. with the page being run.</li>
 * </ul>
 * Made and kept per request by {@link ScopedServletUtils#getScopedRequest}.
 */
public class ScopedRequest extends HttpServletRequestWrapper {
    private final Object scopeKey;

    /** Overriding request URI (with the context path), or null. */
    private String requestURI;

    private final Map<String, Object> attributes = new HashMap<String, Object>();

    /** Attribute names kept in the outer request rather than in this scope. */
    private final Set<String> outerAttributes = new HashSet<String>();

    /**
     * @param overrideURI a web app path ("/m/page.jsp") to use as the request's path, or null
     */
    public ScopedRequest(HttpServletRequest outerRequest, String overrideURI, Object scopeKey) {
        super(outerRequest);
        this.scopeKey = scopeKey == null ? "" : scopeKey;
        if (overrideURI != null) {
            this.requestURI = outerRequest.getContextPath() + overrideURI;
        }
    }

    public Object getScopeKey() {
        return scopeKey;
    }

    /** The request this one wraps. */
    public HttpServletRequest getOuterRequest() {
        return (HttpServletRequest) getRequest();
    }

    /**
     * Overrides the request URI.
     *
     * @param uri the URI with the context path, as getRequestURI gives it
     */
    public void setRequestURI(String uri) {
        this.requestURI = uri;
    }

    public String getRequestURI() {
        return requestURI != null ? requestURI : super.getRequestURI();
    }

    public StringBuffer getRequestURL() {
        if (requestURI == null) {
            return super.getRequestURL();
        }
        StringBuffer url = new StringBuffer();
        url.append(getScheme()).append("://").append(getServerName());
        int port = getServerPort();
        if (port > 0 && !(("http".equals(getScheme()) && port == 80)
                || ("https".equals(getScheme()) && port == 443))) {
            url.append(':').append(port);
        }
        return url.append(requestURI);
    }

    /** With an overridden URI: that URI without the context path. */
    public String getServletPath() {
        if (requestURI == null) {
            return super.getServletPath();
        }
        String contextPath = getContextPath();
        return requestURI.startsWith(contextPath) ? requestURI.substring(contextPath.length())
                : requestURI;
    }

    /** With an overridden URI: null, the servlet path holds all of it. */
    public String getPathInfo() {
        return requestURI != null ? null : super.getPathInfo();
    }

    /** With an overridden URI, a relative path is taken relative to that URI. */
    public RequestDispatcher getRequestDispatcher(String path) {
        if (requestURI != null && path != null && !path.startsWith("/")) {
            String servletPath = getServletPath();
            path = servletPath.substring(0, servletPath.lastIndexOf('/') + 1) + path;
        }
        return super.getRequestDispatcher(path);
    }

    public String getParameter(String name) {
        return super.getParameter(ScopedServletUtils.getScopedName(name, scopeKey));
    }

    public String[] getParameterValues(String name) {
        return super.getParameterValues(ScopedServletUtils.getScopedName(name, scopeKey));
    }

    public Map<String, String[]> getParameterMap() {
        String prefix = scopeKey.toString();
        Map<String, String[]> scoped = new LinkedHashMap<String, String[]>();
        for (Map.Entry<String, String[]> entry : super.getParameterMap().entrySet()) {
            String name = entry.getKey();
            if (name.startsWith(prefix) && name.length() > prefix.length()) {
                scoped.put(name.substring(prefix.length()), entry.getValue());
            }
        }
        return Collections.unmodifiableMap(scoped);
    }

    public Enumeration<String> getParameterNames() {
        return Collections.enumeration(getParameterMap().keySet());
    }

    /**
     * Makes the attribute one of the outer request: read, set and removed there.
     */
    public void registerOuterAttribute(String name) {
        outerAttributes.add(name);
        attributes.remove(name);
    }

    public Object getAttribute(String name) {
        if (attributes.containsKey(name)) {
            return attributes.get(name);
        }
        return super.getAttribute(name);
    }

    public Enumeration<String> getAttributeNames() {
        Set<String> names = new LinkedHashSet<String>(attributes.keySet());
        names.addAll(Collections.list(super.getAttributeNames()));
        return Collections.enumeration(names);
    }

    /** Sets the attribute in this scope (or the outer request, if registered); null removes it. */
    public void setAttribute(String name, Object value) {
        if (outerAttributes.contains(name)) {
            super.setAttribute(name, value);
        } else if (value == null) {
            removeAttribute(name);
        } else {
            attributes.put(name, value);
        }
    }

    /**
     * Removes the attribute from this scope, so an outer attribute of that name shows again; a
     * registered outer attribute is removed from the outer request.
     */
    public void removeAttribute(String name) {
        if (outerAttributes.contains(name)) {
            super.removeAttribute(name);
        }
        attributes.remove(name);
    }
}
