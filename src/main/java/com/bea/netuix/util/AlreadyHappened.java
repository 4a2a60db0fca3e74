package com.bea.netuix.util;

/**
 * Remembers which one-time events have been seen, so that a message is logged only once.
 */
public class AlreadyHappened {
    private static final AlreadyHappened INSTANCE = new AlreadyHappened();
    private final ConcurrentHashSet<String> seen = new ConcurrentHashSet<String>();

    public static AlreadyHappened getInstance() {
        return INSTANCE;
    }

    /**
     * @return true when the key was seen before; otherwise records it and returns false
     */
    public boolean alreadyHappened(String key) {
        // add returns false when the key is already present, so checking and recording happen in
        // one atomic step: of two threads, only one gets false.
        return !seen.add(key);
    }
}
