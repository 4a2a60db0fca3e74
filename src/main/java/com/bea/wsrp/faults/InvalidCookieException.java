package com.bea.wsrp.faults;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * The InvalidCookie fault of WSRP. The producer no longer accepts the cookies sent with the call;
 * initCookie has to be called again.
 */
public class InvalidCookieException extends TransportException {
    /**
     * Not the cookie parsing exception of com.bea.wsrp.consumer.markup.cookie, which has the same
     * simple name.
     */
    private static final long serialVersionUID = 1L;

    public InvalidCookieException(String message) {
        super(message);
    }

    /**
     * Built from the producer's fault code, fault string and detail element.
     */
    public InvalidCookieException(QName faultCode, String faultString, Element detail) {
        super(faultCode, faultString, detail);
    }
}
