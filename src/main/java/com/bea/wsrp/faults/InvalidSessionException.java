package com.bea.wsrp.faults;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * The InvalidSession fault of WSRP. The producer session named in the call has expired or is
 * unknown.
 */
public class InvalidSessionException extends TransportException {
    private static final long serialVersionUID = 1L;

    public InvalidSessionException(String message) {
        super(message);
    }

    /**
     * Built by TransportException.fromFault when the local part of the fault code ends with
     * InvalidSession.
     */
    public InvalidSessionException(QName faultCode, String faultString, Element detail) {
        super(faultCode, faultString, detail);
    }
}
