package com.bea.netuix.servlets.services;

import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

/**
 * The {@link ISessionInternal} for a plain servlet container. It wraps a session and is itself
 * an HttpSession that hands every call to it.
 * <p>
 * The container has no separate store for internal attributes, so they are ordinary session
 * attributes under the same names. This matches {@link TomcatWebappServices#getInternalAttribute},
 * which reads them straight from the session.
 */
public class CoreSessionInternal implements ISessionInternal, HttpSession {
    /**
     * The wrapped container session. Every method below passes its call to it unchanged.
     */
    private final HttpSession session;

    public CoreSessionInternal(HttpSession session) {
        this.session = session;
    }

    // ISessionInternal

    public boolean isValid() {
        // An invalidated session throws IllegalStateException from its getters.
        try {
            // The returned time is ignored. The call only probes for the exception, so no extra
            // state is read or changed.
            session.getCreationTime();
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public Object getInternalAttribute(String name) {
        // Internal and ordinary attributes share one namespace here, so an internal name can
        // collide with an application's session attribute of the same name.
        return session.getAttribute(name);
    }

    public void setInternalAttribute(String name, Object value) {
        session.setAttribute(name, value);
    }

    public void removeInternalAttribute(String name) {
        session.removeAttribute(name);
    }

    public Enumeration<String> getInternalAttributeNames() {
        // Lists every session attribute, including those the application set, since nothing here
        // separates the two kinds.
        return session.getAttributeNames();
    }

    public String getInternalId() {
        // Same value as getId(), so it changes whenever the container gives the session a new id.
        return session.getId();
    }

    // HttpSession

    public long getCreationTime() {
        return session.getCreationTime();
    }

    public String getId() {
        return session.getId();
    }

    public long getLastAccessedTime() {
        return session.getLastAccessedTime();
    }

    public ServletContext getServletContext() {
        return session.getServletContext();
    }

    public void setMaxInactiveInterval(int interval) {
        session.setMaxInactiveInterval(interval);
    }

    public int getMaxInactiveInterval() {
        return session.getMaxInactiveInterval();
    }

    /**
     * The deprecated HttpSession methods are still part of the interface and must be implemented.
     * They pass through like the rest.
     */
    @SuppressWarnings("deprecation")
    public javax.servlet.http.HttpSessionContext getSessionContext() {
        return session.getSessionContext();
    }

    public Object getAttribute(String name) {
        return session.getAttribute(name);
    }

    @SuppressWarnings("deprecation")
    public Object getValue(String name) {
        return session.getValue(name);
    }

    public Enumeration<String> getAttributeNames() {
        return session.getAttributeNames();
    }

    @SuppressWarnings("deprecation")
    public String[] getValueNames() {
        return session.getValueNames();
    }

    public void setAttribute(String name, Object value) {
        session.setAttribute(name, value);
    }

    @SuppressWarnings("deprecation")
    public void putValue(String name, Object value) {
        session.putValue(name, value);
    }

    public void removeAttribute(String name) {
        session.removeAttribute(name);
    }

    @SuppressWarnings("deprecation")
    public void removeValue(String name) {
        session.removeValue(name);
    }

    public void invalidate() {
        session.invalidate();
    }

    public boolean isNew() {
        return session.isNew();
    }
}
