package com.bea.netuix.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes a stream quietly; null is allowed.
 */
public class Closer {
    private Closer() {
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only an IOException is swallowed; any other exception from close still
                // propagates.
                closeable.close();
            } catch (IOException e) {
                // nothing more can be done with a stream that fails to close
            }
        }
    }
}
