/*
 * Stand-in for an application server's cache system, which no registry serves. Entries live in
 * named scopes (for example the HTTP session), each expires after its own timeout, and reading
 * an entry locks its key for the reading thread until it releases the lock.
 */
package weblogic.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Caches {@link CacheValue}s by scope and key. {@link #getCache} takes the key's lock for the
 * calling thread (other threads wait for it, at most {@link #LOCK_WAIT_SECONDS}); the lock is
 * held until {@link #releaseLock} or {@link #releaseAllLocks}. Locks are reentrant and shared by
 * all cache systems whose scopes reach the same storage.
 */
public class CacheSystem {

    /** How long getCache and flushCache wait for a key another thread holds. */
    public static final long LOCK_WAIT_SECONDS = 30;

    /** Entries are stored under this prefix so they do not meet the scope's other attributes. */
    private static final String ENTRY_PREFIX = CacheSystem.class.getName() + ".";

    /** Key locks by scope id and key; an entry lives while a thread holds or waits for it. */
    private static final Map<String, KeyLock> keyLocks = new HashMap<String, KeyLock>();

    private final Map<String, CacheScope> scopes = new ConcurrentHashMap<String, CacheScope>();

    /** The locks each thread took through this cache system, oldest first. */
    private final ThreadLocal<List<HeldLock>> heldLocks = new ThreadLocal<List<HeldLock>>() {
        @Override
        protected List<HeldLock> initialValue() {
            return new ArrayList<HeldLock>();
        }
    };

    public CacheSystem() {
    }

    /**
     * Registers a scope under a name; a later registration under the same name replaces it.
     */
    public void registerScope(String name, CacheScope scope) {
        scopes.put(name, scope);
    }

    /**
     * Locks the key for the calling thread and returns its entry, or null when there is none or
     * it has expired (an expired entry is removed). The lock stays held, also on a miss, until it
     * is released; when this method throws, it holds no lock.
     *
     * @throws CacheException if the scope is unknown or has no storage, or the lock could not be
     *                        taken in time
     */
    public CacheValue getCache(String scopeName, String key) throws CacheException {
        CacheScope scope = getScope(scopeName);
        HeldLock held = lock(scopeName, scope, key);
        boolean done = false;
        try {
            CacheValue value = null;
            Object stored = scope.getAttribute(ENTRY_PREFIX + key);
            if (stored instanceof CacheValue) {
                value = (CacheValue) stored;
                if (value.isExpired(System.currentTimeMillis())) {
                    scope.removeAttribute(ENTRY_PREFIX + key);
                    value = null;
                }
            }
            done = true;
            return value;
        } finally {
            if (!done) {
                unlock(held);
            }
        }
    }

    /**
     * Stores the entry; its timeout counts from now. A null value removes the entry.
     *
     * @param time how long the content took to make, in seconds; expiry does not depend on it
     * @throws CacheException if the scope is unknown or has no storage
     */
    public void setCache(String scopeName, String key, CacheValue value, int time)
            throws CacheException {
        CacheScope scope = getScope(scopeName);
        if (value == null) {
            scope.removeAttribute(ENTRY_PREFIX + key);
            return;
        }
        value.setStoredAt(System.currentTimeMillis());
        scope.setAttribute(ENTRY_PREFIX + key, value);
    }

    /**
     * Releases one hold of the calling thread on the key.
     *
     * @throws CacheException if the calling thread holds no lock on the key through this cache
     *                        system
     */
    public void releaseLock(String scopeName, String key) throws CacheException {
        List<HeldLock> held = heldLocks.get();
        for (int i = held.size() - 1; i >= 0; i--) {
            HeldLock lock = held.get(i);
            if (lock.scopeName.equals(scopeName) && lock.key.equals(key)) {
                unlock(lock);
                return;
            }
        }
        throw new CacheException("No lock held on key " + key + " in scope " + scopeName);
    }

    /**
     * Releases every lock the calling thread took through this cache system.
     */
    public void releaseAllLocks() throws CacheException {
        List<HeldLock> held = heldLocks.get();
        while (!held.isEmpty()) {
            unlock(held.get(held.size() - 1));
        }
    }

    /**
     * Removes the entry, waiting for a thread that holds its key.
     *
     * @throws CacheException if the scope is unknown or has no storage, or the lock could not be
     *                        taken in time
     */
    public void flushCache(String scopeName, String key) throws CacheException {
        CacheScope scope = getScope(scopeName);
        HeldLock held = lock(scopeName, scope, key);
        try {
            scope.removeAttribute(ENTRY_PREFIX + key);
        } finally {
            unlock(held);
        }
    }

    private CacheScope getScope(String scopeName) throws CacheException {
        CacheScope scope = scopes.get(scopeName);
        if (scope == null) {
            throw new CacheException("Unknown cache scope " + scopeName);
        }
        return scope;
    }

    private HeldLock lock(String scopeName, CacheScope scope, String key) throws CacheException {
        String lockName = scope.getId() + "\n" + key;
        KeyLock keyLock;
        synchronized (keyLocks) {
            keyLock = keyLocks.get(lockName);
            if (keyLock == null) {
                keyLock = new KeyLock();
                keyLocks.put(lockName, keyLock);
            }
            keyLock.users++;
        }

        boolean locked = false;
        try {
            locked = keyLock.lock.tryLock(LOCK_WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (!locked) {
            dropUser(lockName, keyLock);
            throw new CacheException("Could not lock key " + key + " in scope " + scopeName);
        }

        HeldLock held = new HeldLock(scopeName, key, lockName, keyLock);
        heldLocks.get().add(held);
        return held;
    }

    private void unlock(HeldLock held) {
        heldLocks.get().remove(held);
        held.keyLock.lock.unlock();
        dropUser(held.lockName, held.keyLock);
    }

    private static void dropUser(String lockName, KeyLock keyLock) {
        synchronized (keyLocks) {
            if (--keyLock.users == 0) {
                keyLocks.remove(lockName);
            }
        }
    }

    /** A key's lock and how many holds and waiters it has. */
    private static final class KeyLock {
        final ReentrantLock lock = new ReentrantLock();
        int users;
    }

    /** One hold of a thread on a key. */
    private static final class HeldLock {
        final String scopeName;
        final String key;
        final String lockName;
        final KeyLock keyLock;

        HeldLock(String scopeName, String key, String lockName, KeyLock keyLock) {
            this.scopeName = scopeName;
            this.key = key;
            this.lockName = lockName;
            this.keyLock = keyLock;
        }
    }
}
