package com.bea.wsrp.faults;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * The AccessDenied fault of WSRP. The producer refused the user access to the portlet or operation.
 */
public class AccessDeniedException extends TransportException {
    private static final long serialVersionUID = 1L;

    public AccessDeniedException(String message) {
        super(message);
    }

    /**
     * For a fault received from the producer: its code, string and detail element are passed to
     * TransportException.
     */
    public AccessDeniedException(QName faultCode, String faultString, Element detail) {
        super(faultCode, faultString, detail);
    }
}
