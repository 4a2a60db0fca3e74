/*
 * Stand-in for the personalization layer's named cache, which no registry serves: a
 * thread-safe map that holds a bounded number of entries for a limited time.
 */
package com.bea.p13n.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache. An entry expires when its time to live has passed since it was put; when the
 * cache is full, the entry used longest ago makes room. Keys are compared with
 * equals/hashCode; null keys are refused.
 */
public class Cache {

    /** Entries a cache from {@link CacheFactory} holds at most. */
    static final int DEFAULT_MAX_ENTRIES = 1000;

    /** Milliseconds an entry of a cache from {@link CacheFactory} lives: ten minutes. */
    static final long DEFAULT_TIME_TO_LIVE = 10 * 60 * 1000L;

    private final long timeToLive;
    private final Map<Object, Entry> entries;

    Cache(final int maxEntries, long timeToLive) {
        this.timeToLive = timeToLive;
        this.entries = new LinkedHashMap<Object, Entry>(16, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<Object, Entry> eldest) {
                return size() > maxEntries;
            }
        };
    }

    /**
     * Returns the value put under the key, or null when there is none or it has expired.
     */
    public synchronized Object get(Object key) {
        Entry entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        if (System.currentTimeMillis() >= entry.expiresAt) {
            entries.remove(key);
            return null;
        }
        return entry.value;
    }

    /**
     * Puts the value under the key, replacing an earlier one; a null value removes the key.
     */
    public synchronized void put(Object key, Object value) {
        if (key == null) {
            throw new NullPointerException("key");
        }
        if (value == null) {
            entries.remove(key);
        } else {
            entries.put(key, new Entry(value, System.currentTimeMillis() + timeToLive));
        }
    }

    private static final class Entry {
        final Object value;
        final long expiresAt;

        Entry(Object value, long expiresAt) {
            this.value = value;
            this.expiresAt = expiresAt;
        }
    }
}
