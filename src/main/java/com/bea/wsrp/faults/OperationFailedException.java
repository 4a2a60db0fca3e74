package com.bea.wsrp.faults;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * The OperationFailed fault of WSRP. The producer could not carry out the operation.
 */
public class OperationFailedException extends TransportException {
    private static final long serialVersionUID = 1L;

    public OperationFailedException(String message) {
        super(message);
    }

    /**
     * Built by TransportException.fromFault when the local part of the fault code ends with
     * OperationFailed.
     */
    public OperationFailedException(QName faultCode, String faultString, Element detail) {
        super(faultCode, faultString, detail);
    }
}
