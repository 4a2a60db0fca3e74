package com.bea.wsrp.model;

/**
 * The consumer's registration with a producer, as sent with each call.
 */
public interface IRegistrationContext {
    /**
     * True when no registration is sent, i.e. there is no registration handle.
     */
    boolean isNil();

    /**
     * Null exactly when isNil is true.
     */
    String getRegistrationHandle();

    /**
     * The opaque registration state, or null.
     */
    byte[] getRegistrationState();
}
