package com.bea.wsrp.model.markup;

/**
 * The end user as the producer sees it: a key and, when the producer asks for them, profile
 * properties.
 */
public interface IUserContext {
    /**
     * Identifies the end user to the producer across calls, whether or not a profile is sent.
     */
    String getUserContextKey();

    void setUserContextKey(String userContextKey);

    /**
     * The profile sent with the call, or null when none is sent.
     */
    IUserProfile getUserProfile();
}
