/*
 * Backs a thread-safe set with a ConcurrentHashMap, with each element a key mapped to a fixed
 * marker.
 */
package com.bea.netuix.util;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A set that may be read and changed by several threads at once.
 */
public class ConcurrentHashSet<E> extends AbstractSet<E> implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private final ConcurrentHashMap<E, Boolean> map = new ConcurrentHashMap<E, Boolean>();

    public Iterator<E> iterator() {
        // Iterates the live key view, so it never throws ConcurrentModificationException.
        return map.keySet().iterator();
    }

    public int size() {
        return map.size();
    }

    @Override
    public boolean contains(Object o) {
        return map.containsKey(o);
    }

    @Override
    public boolean add(E e) {
        // putIfAbsent is atomic, so when two threads add the same element only one gets true; null
        // throws NullPointerException.
        return map.putIfAbsent(e, Boolean.TRUE) == null;
    }

    @Override
    public boolean remove(Object o) {
        return map.remove(o) != null;
    }

    @Override
    public void clear() {
        map.clear();
    }
}
