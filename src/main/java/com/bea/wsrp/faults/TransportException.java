package com.bea.wsrp.faults;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * A call to a producer failed on the way or was answered with a SOAP fault. For a fault the
 * fault code, fault string and detail element of the fault are kept; for a transport failure
 * only the message and the cause are set and the fault code is null.
 */
public class TransportException extends IOException {
    private static final long serialVersionUID = 1L;

    private final QName faultCode;

    private final String faultString;

    /**
     * The detail element is not serializable, so it is dropped with the exception.
     */
    private final transient Element detail;

    public TransportException(String message) {
        this(message, (Throwable) null);
    }

    public TransportException(String message, Throwable cause) {
        super(message, cause);
        // A null fault code is what marks a transport failure rather than a SOAP fault, as
        // getFaultCode reports.
        this.faultCode = null;
        this.faultString = null;
        this.detail = null;
    }

    /**
     * @param faultCode   the fault code, e.g. {urn:oasis:names:tc:wsrp:v1:types}InvalidCookie
     * @param faultString the human readable text of the fault, may be null
     * @param detail      the detail element of the fault, may be null
     */
    public TransportException(QName faultCode, String faultString, Element detail) {
        // Without a fault string the message is the text of the fault code, and with both null it
        // is the string "null".
        super(faultString != null ? faultString : String.valueOf(faultCode));
        this.faultCode = faultCode;
        this.faultString = faultString;
        this.detail = detail;
    }

    /**
     * Returns the matching subclass for a SOAP fault of a producer: the local part of the fault
     * code names the WSRP fault (AccessDenied, InvalidCookie, InvalidRegistration,
     * InvalidSession, OperationFailed). Any other code gives a plain TransportException.
     */
    public static TransportException fromFault(QName faultCode, String faultString,
                                               Element detail) {
        // A null fault code counts as an empty name, so it matches no subclass and gives a plain
        // TransportException.
        String name = faultCode == null ? "" : faultCode.getLocalPart();
        // The local part is matched with endsWith and the namespace is not checked. None of these
        // suffixes ends with another, so the order of the checks does not change the result.
        if (name.endsWith("InvalidCookie")) {
            return new InvalidCookieException(faultCode, faultString, detail);
        }
        if (name.endsWith("InvalidSession")) {
            return new InvalidSessionException(faultCode, faultString, detail);
        }
        if (name.endsWith("InvalidRegistration")) {
            return new InvalidRegistrationException(faultCode, faultString, detail);
        }
        if (name.endsWith("AccessDenied")) {
            return new AccessDeniedException(faultCode, faultString, detail);
        }
        if (name.endsWith("OperationFailed")) {
            return new OperationFailedException(faultCode, faultString, detail);
        }
        // Unknown codes still keep their code, string and detail, so callers can inspect them.
        return new TransportException(faultCode, faultString, detail);
    }

    /**
     * Returns null when the failure was not a SOAP fault.
     */
    public QName getFaultCode() {
        return faultCode;
    }

    public String getFaultString() {
        return faultString;
    }

    public Element getDetail() {
        return detail;
    }

    /**
     * The text of the fault detail, which producers use to send the stack trace of the failure;
     * null when there is no detail or it holds no text.
     */
    public String getDetailStackTrace() {
        if (detail == null) {
            return null;
        }
        // getTextContent joins the text of all descendants, so text in nested elements comes back
        // run together.
        String text = detail.getTextContent();
        // Whitespace-only detail counts as no stack trace, and the text returned is trimmed.
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        return text.trim();
    }
}
