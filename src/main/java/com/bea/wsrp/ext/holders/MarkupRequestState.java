package com.bea.wsrp.ext.holders;

import java.io.Serializable;

/**
 * State sent with getMarkup; the portal takes it from the request attribute {@link #KEY}.
 */
public class MarkupRequestState extends StateHolder {
    private static final long serialVersionUID = 1L;

    /**
     * Name of the request attribute that holds the state.
     */
    public static final String KEY = MarkupRequestState.class.getName();

    /**
     * Uses the class name as its own attribute, apart from MarkupResponseState. A null state is
     * accepted.
     */
    public MarkupRequestState(Serializable state) {
        super(state);
    }
}
