/*
 * Iterates over no elements: hasNext is always false, and next and remove throw.
 */
package com.bea.netuix.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over nothing.
 */
public class EmptyIterator<T> implements Iterator<T> {
    /**
     * Holds no state, so one shared instance serves all callers.
     */
    public static final EmptyIterator INSTANCE = new EmptyIterator();

    public boolean hasNext() {
        return false;
    }

    public T next() {
        throw new NoSuchElementException();
    }

    public void remove() {
        throw new IllegalStateException();
    }
}
