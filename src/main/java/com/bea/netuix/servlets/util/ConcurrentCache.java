package com.bea.netuix.servlets.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * A thread-safe cache whose values are computed on a miss by a {@link Generator}. Null values
 * are never cached, so a key whose generator returns null is generated again on the next call.
 * <p>
 * With <code>singleGeneration</code> set, only one generator runs for a key at a time: other
 * threads asking for the same key wait for its value. Without it, concurrent misses may each run
 * their generator and the first value stored is kept.
 */
public class ConcurrentCache {
    private final boolean singleGeneration;

    /**
     * Holds only non-null values, since ConcurrentHashMap rejects null. This is why store skips
     * null results.
     */
    private final ConcurrentMap<Object, Object> values = new ConcurrentHashMap<Object, Object>();

    /** Generations in progress, per key; used only with singleGeneration. */
    private final ConcurrentMap<Object, FutureTask<Object>> pending =
        new ConcurrentHashMap<Object, FutureTask<Object>>();

    /**
     * @param singleGeneration true to let only one thread at a time generate a key's value
     */
    public ConcurrentCache(boolean singleGeneration) {
        this.singleGeneration = singleGeneration;
    }

    /**
     * Returns the cached value for the key, generating and caching it on a miss.
     *
     * @param key the cache key (must implement equals and hashCode)
     * @param generator computes the value on a miss; null only looks the key up
     * @return the value, or null if not cached and the generator is null or gave null
     * @throws GenerationException if the generator failed
     */
    @SuppressWarnings("unchecked")
    public <T> T get(Object key, Generator<T> generator) {
        Object value = values.get(key);
        // A hit returns without touching pending. A null generator turns the call into a pure
        // lookup.
        if (value != null || generator == null) {
            return (T) value;
        }
        if (!singleGeneration) {
            // No coordination here: concurrent misses may each generate, and store hands every
            // caller the value that won putIfAbsent.
            return (T) store(key, generator.generateValue());
        }

        // The task looks again first: another thread may have stored the value meanwhile.
        FutureTask<Object> task = new FutureTask<Object>(() -> {
            Object cached = values.get(key);
            return cached != null ? cached : generator.generateValue();
        });
        // Only the thread whose task gets in runs it. Other threads receive the running task and
        // block on its get below.
        FutureTask<Object> running = pending.putIfAbsent(key, task);
        if (running == null) {
            running = task;
            try {
                task.run();
                try {
                    // A null result is not stored, but threads waiting on the task still receive
                    // null.
                    store(key, task.get());
                } catch (ExecutionException e) {
                    // rethrown below, to this thread and to those waiting
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                // Removed after both success and failure, so a failure is not remembered and the
                // next miss runs a fresh generator. The two-argument remove leaves a newer task
                // for the key alone.
                pending.remove(key, task);
            }
        }
        try {
            // For the thread that ran the task it is already done. Other threads wait here until
            // it finishes.
            return (T) running.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // Interrupted while waiting for another thread's generation: the flag is set again and
            // the wait ends with a GenerationException.
            throw new GenerationException(e);
        } catch (ExecutionException e) {
            // Unchecked causes, including a GenerationException from the generator, reach every
            // waiting thread as they are. Anything else is wrapped.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new GenerationException(cause);
        }
    }

    /**
     * Removes every cached value.
     */
    public void clear() {
        // Leaves pending alone, so a generation running now may still store its value after the
        // clear.
        values.clear();
    }

    private Object store(Object key, Object value) {
        if (value == null) {
            return null;
        }
        Object previous = values.putIfAbsent(key, value);
        // Keeps the first value stored for the key. For example, if racing generators give A and
        // then B, both callers get A.
        return previous != null ? previous : value;
    }

    /**
     * Computes the value for a key on a cache miss.
     */
    public interface Generator<T> {
        /**
         * @return the value to cache, or null to cache nothing
         * @throws GenerationException if the value cannot be computed
         */
        T generateValue();
    }

    /**
     * Thrown by a generator that cannot compute its value; the cause, if any, tells why.
     */
    public static class GenerationException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public GenerationException(String message) {
            super(message);
        }

        public GenerationException(Throwable cause) {
            super(cause);
        }
    }
}
