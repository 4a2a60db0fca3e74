/*
 * Binds the registrationContext child of a parent DomBean to mutable accessors for its handle
 * (child text) and its state (binary child content), all through DomBean helpers.
 */
package com.bea.wsrp.bind.markup;

import com.bea.wsrp.bind.DomBean;
import com.bea.wsrp.model.IMutableRegistrationContext;

/**
 * The registrationContext of a request: registrationHandle and registrationState.
 */
public class RegistrationContextImpl extends DomBean implements IMutableRegistrationContext {
    private static final String[] ORDER = {"registrationHandle", "registrationState", "extensions"};

    public RegistrationContextImpl(DomBean parent) {
        super(parent, "registrationContext", ORDER);
    }

    /**
     * Nil depends on the handle alone: whatever getChildText returns for a missing handle decides
     * it. A context that holds state but no handle still counts as nil.
     */
    public boolean isNil() {
        return getRegistrationHandle() == null;
    }

    public String getRegistrationHandle() {
        return getChildText("registrationHandle");
    }

    public void setRegistrationHandle(String registrationHandle) {
        setChildText("registrationHandle", registrationHandle);
    }

    public byte[] getRegistrationState() {
        return getChildBinary("registrationState");
    }

    public void setRegistrationState(byte[] registrationState) {
        setChildBinary("registrationState", registrationState);
    }
}
