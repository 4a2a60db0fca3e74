package com.bea.netuix.util;

import javax.servlet.ServletException;

/**
 * Rethrows any throwable as a ServletException, keeping it as the root cause.
 */
public class ThrowServletException {
    private ThrowServletException() {
    }

    public static void throwServletException(Throwable t) throws ServletException {
        if (t instanceof ServletException) {
            // Rethrown as it is, so a ServletException is never wrapped twice.
            throw (ServletException) t;
        }
        // The method always throws; it never returns normally.
        ServletException se = new ServletException(t.getMessage(), t);
        throw se;
    }
}
