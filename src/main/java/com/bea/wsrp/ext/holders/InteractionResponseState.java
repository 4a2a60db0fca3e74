package com.bea.wsrp.ext.holders;

import java.io.Serializable;

/**
 * State returned with performBlockingInteraction; the consumer puts it into the request attribute
 * {@link #KEY}.
 */
public class InteractionResponseState extends StateHolder {
    private static final long serialVersionUID = 1L;

    /**
     * Name of the request attribute that holds the state.
     */
    public static final String KEY = InteractionResponseState.class.getName();

    /**
     * The attribute name differs from InteractionRequestState.KEY, so request and response states
     * never overwrite each other.
     */
    public InteractionResponseState(Serializable state) {
        super(state);
    }
}
