/*
 * Maps the portlet session API onto one HTTP session. Attributes of different windows are kept
 * apart by encoding portlet-scope names with the window ID. Application-scope names are stored
 * unchanged, so every window and servlet of the web app shares them. Reads, writes and removals go
 * through key, while listings and maps go through names, which decodes the stored names back.
 */
package com.bea.portlet.container;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.portlet.PortletContext;
import javax.portlet.PortletSession;
import javax.portlet.PortletSessionUtil;
import javax.servlet.http.HttpSession;

/**
 * A portlet window's view of the HTTP session. Portlet-scope attributes are stored in the
 * HTTP session as "javax.portlet.p.&lt;window id&gt;?&lt;name&gt;"; application-scope ones under
 * their own names.
 */
class PortletSessionImpl implements PortletSession {

    private final HttpSession session;
    private final String windowId;
    private final PortletContext context;

    PortletSessionImpl(HttpSession session, String windowId, PortletContext context) {
        this.session = session;
        this.windowId = windowId;
        this.context = context;
    }

    private String key(String name, int scope) {
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        }
        // Any scope other than PORTLET_SCOPE uses the plain name. For example, window "w1" and
        // name "count" in portlet scope become "javax.portlet.p.w1?count".
        return (scope == PORTLET_SCOPE) ? "javax.portlet.p." + windowId + '?' + name : name;
    }

    public Object getAttribute(String name) {
        return getAttribute(name, PORTLET_SCOPE);
    }

    public Object getAttribute(String name, int scope) {
        return session.getAttribute(key(name, scope));
    }

    public Enumeration<String> getAttributeNames() {
        return getAttributeNames(PORTLET_SCOPE);
    }

    public Enumeration<String> getAttributeNames(int scope) {
        return Collections.enumeration(names(scope));
    }

    private List<String> names(int scope) {
        List<String> result = new ArrayList<String>();
        String prefix = "javax.portlet.p." + windowId + '?';
        // Every call scans all of the session's names, so the cost grows with the whole session,
        // not just this window.
        for (String name : Collections.list(session.getAttributeNames())) {
            if (scope == APPLICATION_SCOPE) {
                // decodeScope treats a name as application scope unless it has the portlet-scope
                // encoding. This lists plain names, including those set by servlets, and skips
                // every window's encoded names.
                if (PortletSessionUtil.decodeScope(name) == APPLICATION_SCOPE) {
                    result.add(name);
                }
            } else if (name.startsWith(prefix)) {
                // Only this window's prefix matches, and the '?' ends the window ID so "w1" does
                // not match "w10". The prefix is stripped, so "javax.portlet.p.w1?count" is listed
                // as "count".
                result.add(name.substring(prefix.length()));
            }
        }
        return result;
    }

    public long getCreationTime() {
        return session.getCreationTime();
    }

    public String getId() {
        return session.getId();
    }

    public long getLastAccessedTime() {
        return session.getLastAccessedTime();
    }

    public int getMaxInactiveInterval() {
        return session.getMaxInactiveInterval();
    }

    public void invalidate() {
        // Invalidates the whole HTTP session, ending every window's attributes and the application
        // scope alike.
        session.invalidate();
    }

    public boolean isNew() {
        return session.isNew();
    }

    public void removeAttribute(String name) {
        removeAttribute(name, PORTLET_SCOPE);
    }

    public void removeAttribute(String name, int scope) {
        session.removeAttribute(key(name, scope));
    }

    public void setAttribute(String name, Object value) {
        setAttribute(name, value, PORTLET_SCOPE);
    }

    public void setAttribute(String name, Object value, int scope) {
        session.setAttribute(key(name, scope), value);
    }

    public void setMaxInactiveInterval(int interval) {
        session.setMaxInactiveInterval(interval);
    }

    public PortletContext getPortletContext() {
        return context;
    }

    public Map<String, Object> getAttributeMap() {
        return getAttributeMap(PORTLET_SCOPE);
    }

    public Map<String, Object> getAttributeMap(int scope) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (String name : names(scope)) {
            // Each value is read again through key, so a name removed between listing and reading
            // maps to null.
            result.put(name, getAttribute(name, scope));
        }
        return result;
    }
}
