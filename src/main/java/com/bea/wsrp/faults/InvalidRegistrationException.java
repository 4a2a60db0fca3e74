package com.bea.wsrp.faults;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * The InvalidRegistration fault of WSRP. The producer does not know the registration sent with the
 * call.
 */
public class InvalidRegistrationException extends TransportException {
    private static final long serialVersionUID = 1L;

    public InvalidRegistrationException(String message) {
        super(message);
    }

    /**
     * Built by TransportException.fromFault when the local part of the fault code ends with
     * InvalidRegistration.
     */
    public InvalidRegistrationException(QName faultCode, String faultString, Element detail) {
        super(faultCode, faultString, detail);
    }
}
