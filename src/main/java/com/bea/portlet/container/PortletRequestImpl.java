/*
 * Builds the PortletRequest a portlet sees from two sources. The portal's container request
 * supplies parameters, mode, window state, namespace, content type, locale and preferences. The
 * HTTP request supplies headers, cookies, security, session and server details. Attributes are
 * layered: this request's own map is consulted before the HTTP request's. Subclasses say only
 * whether preferences may be written in their phase, and parameter arrays are copied on the way
 * out so a portlet cannot alter the container's values.
 */
package com.bea.portlet.container;

import java.security.Principal;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.portlet.PortalContext;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.portlet.WindowState;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.bea.portlet.context.ContainerRequest;
import com.bea.portlet.context.PortletInfo;

/**
 * The request a portlet sees: its own parameters, mode and state from the container request,
 * everything else from the portal's HTTP request. Attributes the portlet sets stay with this
 * request; other names are looked up in the HTTP request.
 */
abstract class PortletRequestImpl implements PortletRequest {

    private final ContainerRequest containerRequest;
    private final AppContainer.Deployed portlet;
    private final HttpServletRequest httpRequest;
    /**
     * Attributes set on this request, kept in insertion order. They hide HTTP request attributes
     * of the same name and end with this object. The dispatcher also writes into this map directly
     * through getOwnAttributes.
     */
    private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
    /**
     * Built on first use by getPreferences, then reused for the rest of this request.
     */
    private PortletPreferences preferences;

    PortletRequestImpl(ContainerRequest containerRequest, AppContainer.Deployed portlet, String phase) {
        this.containerRequest = containerRequest;
        this.portlet = portlet;
        this.httpRequest = containerRequest.getHttpServletRequest();
        // Seeded with the lifecycle phase so the portlet can read it through getAttribute, for
        // example RENDER_PHASE for a render request.
        attributes.put(LIFECYCLE_PHASE, phase);
    }

    ContainerRequest getContainerRequest() {
        return containerRequest;
    }

    AppContainer.Deployed getDeployed() {
        return portlet;
    }

    HttpServletRequest getHttpServletRequest() {
        return httpRequest;
    }

    /**
     * The attributes set on this request (not those of the HTTP request).
     */
    Map<String, Object> getOwnAttributes() {
        return attributes;
    }

    /**
     * @return true when preferences may be stored in this phase
     */
    abstract boolean isPreferencesWritable();

    public boolean isWindowStateAllowed(WindowState state) {
        return containerRequest.getSupportedWindowStates().contains(state);
    }

    /**
     * @return true when both the portal and the portlet (for the response's content type)
     *         support the mode
     */
    public boolean isPortletModeAllowed(PortletMode mode) {
        // The portal's list is checked first, so a mode the portal does not offer is refused
        // without consulting the portlet's declarations.
        if (!containerRequest.getSupportedPortletModes().contains(mode)) {
            return false;
        }
        PortletInfo info = portlet.getInfo();
        // The portlet's modes are looked up for the current response content type. A mode declared
        // only for text/xml is refused while the response is text/html.
        for (PortletMode supported : info.getSupportedModes(getResponseContentType())) {
            if (supported.equals(mode)) {
                return true;
            }
        }
        return false;
    }

    public PortletMode getPortletMode() {
        return containerRequest.getPortletMode();
    }

    public WindowState getWindowState() {
        return containerRequest.getWindowState();
    }

    public PortletPreferences getPreferences() {
        if (preferences == null) {
            // The last argument asks for read-only preferences whenever this phase cannot write
            // them.
            preferences = ContainerPreferences.getPreferences(containerRequest, portlet.getDescriptor(),
                !isPreferencesWritable());
        }
        return preferences;
    }

    public PortletSession getPortletSession() {
        return getPortletSession(true);
    }

    public PortletSession getPortletSession(boolean create) {
        // With create false and no existing session, this yields null. Each call wraps the HTTP
        // session in a new view keyed to this window's ID.
        HttpSession session = httpRequest.getSession(create);
        return (session == null) ? null
            : new PortletSessionImpl(session, getWindowID(), portlet.getConfig().getPortletContext());
    }

    public String getProperty(String name) {
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        }
        // Properties are the HTTP request's headers, so an absent header gives null.
        return httpRequest.getHeader(name);
    }

    public Enumeration<String> getProperties(String name) {
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        }
        return httpRequest.getHeaders(name);
    }

    public Enumeration<String> getPropertyNames() {
        return httpRequest.getHeaderNames();
    }

    public PortalContext getPortalContext() {
        // A new portal context is built from the container request on every call.
        return new PortalContextImpl(containerRequest);
    }

    public String getAuthType() {
        return httpRequest.getAuthType();
    }

    public String getContextPath() {
        return httpRequest.getContextPath();
    }

    public String getRemoteUser() {
        return httpRequest.getRemoteUser();
    }

    public Principal getUserPrincipal() {
        return httpRequest.getUserPrincipal();
    }

    public boolean isUserInRole(String role) {
        return httpRequest.isUserInRole(role);
    }

    public Object getAttribute(String name) {
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        }
        // An own attribute hides an HTTP request attribute of the same name.
        if (attributes.containsKey(name)) {
            return attributes.get(name);
        }
        return httpRequest.getAttribute(name);
    }

    public Enumeration<String> getAttributeNames() {
        Set<String> names = new LinkedHashSet<String>(attributes.keySet());
        // The set drops duplicates, so a name present in both places is listed once, with own
        // names first.
        names.addAll(Collections.list(httpRequest.getAttributeNames()));
        return Collections.enumeration(names);
    }

    public String getParameter(String name) {
        String[] values = getParameterValues(name);
        // A missing parameter and a parameter with an empty array both give null; otherwise the
        // first value is returned.
        return (values == null || values.length == 0) ? null : values[0];
    }

    public Enumeration<String> getParameterNames() {
        return Collections.enumeration(containerRequest.getParameters().keySet());
    }

    public String[] getParameterValues(String name) {
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        }
        String[] values = containerRequest.getParameters().get(name);
        // Cloned so that changes the portlet makes do not reach the container request's arrays.
        return (values == null) ? null : values.clone();
    }

    public Map<String, String[]> getParameterMap() {
        Map<String, String[]> copy = new LinkedHashMap<String, String[]>();
        for (Map.Entry<String, String[]> entry : containerRequest.getParameters().entrySet()) {
            copy.put(entry.getKey(), entry.getValue().clone());
        }
        // Arrays are copied and the map is unmodifiable, so changing a returned array leaves the
        // container's own arrays untouched.
        return Collections.unmodifiableMap(copy);
    }

    public boolean isSecure() {
        return httpRequest.isSecure();
    }

    public void setAttribute(String name, Object value) {
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        }
        if (value == null) {
            // Setting null removes the name, so the own map never holds a null value.
            removeAttribute(name);
        } else {
            attributes.put(name, value);
        }
    }

    public void removeAttribute(String name) {
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        }
        // Only own attributes are removed. A name that also exists on the HTTP request then
        // becomes visible again from there.
        attributes.remove(name);
    }

    public String getRequestedSessionId() {
        return httpRequest.getRequestedSessionId();
    }

    public boolean isRequestedSessionIdValid() {
        return httpRequest.isRequestedSessionIdValid();
    }

    public String getResponseContentType() {
        String type = containerRequest.getResponseContentType();
        // When the portal gives no type, text/html is assumed; isPortletModeAllowed uses the same
        // value.
        return (type == null) ? "text/html" : type;
    }

    public Enumeration<String> getResponseContentTypes() {
        return Collections.enumeration(Collections.singletonList(getResponseContentType()));
    }

    public Locale getLocale() {
        Locale locale = containerRequest.getLocale();
        // The portal's locale wins, and the browser's preferred locale is used only when the
        // portal gives none.
        return (locale == null) ? httpRequest.getLocale() : locale;
    }

    public Enumeration<Locale> getLocales() {
        return httpRequest.getLocales();
    }

    public String getScheme() {
        return httpRequest.getScheme();
    }

    public String getServerName() {
        return httpRequest.getServerName();
    }

    public int getServerPort() {
        return httpRequest.getServerPort();
    }

    /**
     * @return the window's namespace (its instance label)
     */
    public String getWindowID() {
        // The same value keys this window's portlet-scope session attributes in
        // PortletSessionImpl.
        return containerRequest.getNamespace();
    }

    public Cookie[] getCookies() {
        return httpRequest.getCookies();
    }

    /**
     * All parameters are private: public render parameters are not supported.
     */
    public Map<String, String[]> getPrivateParameterMap() {
        return getParameterMap();
    }

    public Map<String, String[]> getPublicParameterMap() {
        return Collections.emptyMap();
    }
}
