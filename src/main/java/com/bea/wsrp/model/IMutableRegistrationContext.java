package com.bea.wsrp.model;

/**
 * A registration context whose values can be set; a null value removes it.
 */
public interface IMutableRegistrationContext extends IRegistrationContext {
    /**
     * Setting null removes the handle, so isNil then reports true.
     */
    void setRegistrationHandle(String registrationHandle);

    void setRegistrationState(byte[] registrationState);
}
