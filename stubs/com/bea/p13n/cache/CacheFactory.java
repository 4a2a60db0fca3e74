/*
 * Stand-in for the personalization layer's cache factory, which no registry serves: hands out
 * named caches, one per name, shared by the whole application.
 */
package com.bea.p13n.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates a cache the first time its name is asked for and hands out the same cache afterwards.
 */
public final class CacheFactory {

    private static final ConcurrentHashMap<String, Cache> caches =
        new ConcurrentHashMap<String, Cache>();

    private CacheFactory() {
    }

    public static Cache getCache(String name) {
        Cache cache = caches.get(name);
        if (cache == null) {
            Cache created = new Cache(Cache.DEFAULT_MAX_ENTRIES, Cache.DEFAULT_TIME_TO_LIVE);
            cache = caches.putIfAbsent(name, created);
            if (cache == null) {
                cache = created;
            }
        }
        return cache;
    }
}
