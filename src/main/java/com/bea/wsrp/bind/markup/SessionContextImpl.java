/*
 * Binds the sessionContext child of a parent DomBean, with the session ID as child text and the
 * expiry as an integer child.
 */
package com.bea.wsrp.bind.markup;

import com.bea.wsrp.bind.DomBean;
import com.bea.wsrp.model.markup.ISessionContext;

/**
 * The sessionContext of an answer: sessionID and expires (seconds, -1 for never).
 */
public class SessionContextImpl extends DomBean implements ISessionContext {
    private static final String[] ORDER = {"sessionID", "expires", "extensions"};

    public SessionContextImpl(DomBean parent) {
        super(parent, "sessionContext", ORDER);
    }

    public String getSessionID() {
        return getChildText("sessionID");
    }

    public void setSessionID(String sessionID) {
        setChildText("sessionID", sessionID);
    }

    /**
     * Passes -1 to getChildInt as the default, so a context without an expires child reads as
     * never expiring.
     */
    public int getSessionExpires() {
        return getChildInt("expires", -1);
    }

    public void setSessionExpires(int sessionExpires) {
        setChildInt("expires", sessionExpires);
    }
}
