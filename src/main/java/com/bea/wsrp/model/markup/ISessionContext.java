package com.bea.wsrp.model.markup;

/**
 * The producer session the consumer is to send with its next calls.
 */
public interface ISessionContext {
    /**
     * The producer's ID for the session; the consumer sends it back with its next calls.
     */
    String getSessionID();

    void setSessionID(String sessionID);

    /**
     * Seconds until the session expires; -1 for never.
     */
    int getSessionExpires();

    void setSessionExpires(int sessionExpires);
}
