/*
 * Stand-in for an application server's cache system, which no registry serves: a place where
 * cache entries are kept, such as the HTTP session.
 */
package weblogic.cache;

/**
 * Storage for cache entries, registered with a {@link CacheSystem} under a name.
 */
public interface CacheScope {

    /**
     * Names the storage the scope reaches now. Scopes with the same id share entries and locks.
     *
     * @throws CacheException if the scope reaches no storage now
     */
    String getId() throws CacheException;

    Object getAttribute(String name) throws CacheException;

    void setAttribute(String name, Object value) throws CacheException;

    void removeAttribute(String name) throws CacheException;
}
