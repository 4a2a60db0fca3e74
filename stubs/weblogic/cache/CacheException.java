/*
 * Stand-in for an application server's cache system, which no registry serves: the failure of
 * a cache operation.
 */
package weblogic.cache;

/**
 * Thrown when a cache operation cannot be done: unknown scope, no storage behind the scope, a
 * lock that could not be taken or is not held.
 */
public class CacheException extends Exception {

    private static final long serialVersionUID = 1L;

    public CacheException(String message) {
        super(message);
    }
}
