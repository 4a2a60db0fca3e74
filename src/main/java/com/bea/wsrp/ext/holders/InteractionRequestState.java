package com.bea.wsrp.ext.holders;

import java.io.Serializable;

/**
 * State sent with performBlockingInteraction; the portal takes it from the request
 * attribute {@link #KEY}.
 */
public class InteractionRequestState extends StateHolder {
    private static final long serialVersionUID = 1L;

    /**
     * Name of the request attribute that holds the state.
     */
    public static final String KEY = InteractionRequestState.class.getName();

    /**
     * KEY is the class name, so each holder type has its own request attribute. The state may be
     * null.
     */
    public InteractionRequestState(Serializable state) {
        super(state);
    }
}
