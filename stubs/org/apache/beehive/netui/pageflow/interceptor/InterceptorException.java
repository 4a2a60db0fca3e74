/*
 * Stand-in for the interceptor failure of a web framework's page flow runtime.
 */
package org.apache.beehive.netui.pageflow.interceptor;

/**
 * Thrown by an interceptor that cannot do its work; it stops the action being run.
 */
public class InterceptorException extends Exception {
    private static final long serialVersionUID = 1L;

    public InterceptorException(String message) {
        super(message);
    }

    public InterceptorException(String message, Throwable cause) {
        super(message, cause);
    }

    public InterceptorException(Throwable cause) {
        super(cause);
    }
}
