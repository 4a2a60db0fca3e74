/*
 * Stand-in for the application server's web services exception, which no registry serves:
 * a producer's WSDL does not describe what was asked of it.
 */
package weblogic.wsee;

/**
 * A WSDL lacks a port, binding or address that was asked for.
 */
public class WseeException extends Exception {
    private static final long serialVersionUID = 1L;

    public WseeException(String message) {
        super(message);
    }
}
