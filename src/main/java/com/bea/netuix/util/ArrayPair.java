/*
 * Lets two arrays act together as one hash key, compared and hashed by element contents.
 */
package com.bea.netuix.util;

import java.util.Arrays;

/**
 * Two arrays used together as a key: equal when both arrays hold equal elements.
 */
public class ArrayPair<K, V> {
    private final K[] first;
    private final V[] second;

    public ArrayPair(K[] first, V[] second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ArrayPair)) {
            return false;
        }
        ArrayPair<?, ?> other = (ArrayPair<?, ?>) o;
        return Arrays.equals(first, other.first) && Arrays.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        // Content hashes 2 and 5 give 31*2+5 = 67; it is recomputed each call, so changing an
        // array while the pair is a map key loses the entry.
        return 31 * Arrays.hashCode(first) + Arrays.hashCode(second);
    }
}
