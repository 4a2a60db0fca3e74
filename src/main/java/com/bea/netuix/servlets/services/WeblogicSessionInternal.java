/*
 * Adapts the application server's session to ISessionInternal by passing each call to the matching
 * method of the wrapped session, adding no state or checks of its own.
 */
package com.bea.netuix.servlets.services;

import java.util.Enumeration;

import weblogic.servlet.internal.session.SessionInternal;

/**
 * The {@link ISessionInternal} of the application server: internal attributes live in the
 * server session's own internal store.
 */
public class WeblogicSessionInternal implements ISessionInternal {
    private final SessionInternal session;

    public WeblogicSessionInternal(SessionInternal session) {
        this.session = session;
    }

    public boolean isValid() {
        // Validity is asked of the server session directly, rather than probed through a getter
        // that throws as in CoreSessionInternal.
        return session.isValid();
    }

    public Object getInternalAttribute(String name) {
        return session.getInternalAttribute(name);
    }

    public void setInternalAttribute(String name, Object value) {
        session.setInternalAttribute(name, value);
    }

    public void removeInternalAttribute(String name) {
        session.removeInternalAttribute(name);
    }

    public Enumeration<String> getInternalAttributeNames() {
        return session.getInternalAttributeNames();
    }

    /**
     * No separate internal id is kept; the session's ordinary id is returned.
     */
    public String getInternalId() {
        return session.getId();
    }
}
