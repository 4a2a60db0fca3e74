/*
 * Holds zero or one element; the full flag, not the element, tells these apart, so a null element
 * still counts.
 */
package com.bea.netuix.util;

import java.util.AbstractList;

/**
 * A list that holds at most one element, for controls known to have exactly one child.
 */
public class SizeOneList<E> extends AbstractList<E> implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private E element;
    private boolean full;

    public E get(int index) {
        // Any index fails when empty, and any index but 0 when full; set and remove go through
        // here, so they share these checks.
        if (!full || index != 0) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size());
        }
        return element;
    }

    public int size() {
        return full ? 1 : 0;
    }

    @Override
    public E set(int index, E e) {
        E old = get(index);
        element = e;
        return old;
    }

    @Override
    public void add(int index, E e) {
        // The inherited add(e) calls add(size(), e), so a second add throws IllegalStateException
        // here.
        if (full) {
            throw new IllegalStateException("SizeOneList already holds an element");
        }
        if (index != 0) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: 0");
        }
        element = e;
        full = true;
        modCount++;
    }

    @Override
    public E remove(int index) {
        E old = get(index);
        element = null;
        full = false;
        modCount++;
        return old;
    }
}
