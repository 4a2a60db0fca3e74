package com.bea.wsrp.ext.holders;

import java.io.Serializable;

/**
 * State returned with getMarkup; it is kept under {@link #KEY} where it is put into a request.
 */
public class MarkupResponseState extends StateHolder {
    private static final long serialVersionUID = 1L;

    /**
     * Name of the request attribute that holds the state.
     */
    public static final String KEY = MarkupResponseState.class.getName();

    /**
     * KEY is distinct from MarkupRequestState.KEY. The state is stored as given and may be null.
     */
    public MarkupResponseState(Serializable state) {
        super(state);
    }
}
