package com.bea.netuix.util;

/**
 * Two values held together; both fields may be changed by the holder.
 */
public class Pair<A, B> {
    /**
     * There is no equals or hashCode, so two pairs compare by identity only.
     */
    public A first;
    public B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
