package com.bea.wsrp.transport.soap;

/**
 * A SOAP message cannot be built or read, e.g. a body without content or an unreadable part.
 * It is not an IOException: failures of the connection are reported as such.
 */
public class MessageException extends Exception {
    private static final long serialVersionUID = 1L;

    public MessageException(String message) {
        super(message);
    }

    public MessageException(String message, Throwable cause) {
        super(message, cause);
    }

    public MessageException(Throwable cause) {
        super(cause);
    }
}
