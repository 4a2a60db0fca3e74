package com.bea.wsrp.ext.holders;

import java.io.Serializable;

/**
 * State the consumer and a producer pass to each other outside of WSRP, in the extensions of a
 * message. The state travels as a serialized Java object.
 */
public abstract class StateHolder implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Held as given, not copied. Serializing the holder serializes the state, so everything it
     * references must be serializable too.
     */
    private final Serializable state;

    protected StateHolder(Serializable state) {
        this.state = state;
    }

    public Serializable getState() {
        return state;
    }

    public String toString() {
        // Uses the subclass's simple name, for example MarkupRequestState[...].
        return getClass().getSimpleName() + '[' + state + ']';
    }
}
