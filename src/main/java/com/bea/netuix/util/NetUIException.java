/*
 * A checked exception with constructors for a message, a message with its cause, or a cause alone.
 */
package com.bea.netuix.util;

/**
 * The base checked exception of the framework.
 */
public class NetUIException extends Exception {
    private static final long serialVersionUID = 1L;

    public NetUIException(String message) {
        super(message);
    }

    public NetUIException(String message, Throwable cause) {
        super(message, cause);
    }

    public NetUIException(Throwable cause) {
        super(cause);
    }
}
