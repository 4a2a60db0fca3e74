package com.bea.wsrp.consumer.markup.cookie;

/**
 * A Set-Cookie header or cookie attribute that cannot be parsed or does not apply to the URL.
 */
public class InvalidCookieException extends Exception {
    /**
     * Distinct from com.bea.wsrp.faults.InvalidCookieException, the WSRP fault with the same
     * simple name.
     */
    private static final long serialVersionUID = 1L;

    public InvalidCookieException(String message) {
        super(message);
    }
}
