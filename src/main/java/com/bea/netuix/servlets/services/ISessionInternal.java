package com.bea.netuix.servlets.services;

import java.util.Enumeration;

/**
 * The framework's view of an HTTP session: the attributes it keeps for itself (control tree
 * state, active page labels, consumer sessions) and the session's identity and validity.
 * The web app services hand these out with {@link IWebappServices#getInternalSession}.
 */
public interface ISessionInternal {
    /**
     * @return false once the session has been invalidated
     */
    public boolean isValid();

    /**
     * @return the internal attribute stored under the name, or null
     */
    public Object getInternalAttribute(String name);

    /**
     * Stores an internal attribute; a null value removes it.
     */
    public void setInternalAttribute(String name, Object value);

    /**
     * Removes the internal attribute stored under the name. Afterwards getInternalAttribute
     * returns null for it, as after setting a null value.
     */
    public void removeInternalAttribute(String name);

    /**
     * @return the names of all internal attributes
     */
    public Enumeration<String> getInternalAttributeNames();

    /**
     * @return the session's id; it changes when the container gives the session a new id
     */
    public String getInternalId();
}
