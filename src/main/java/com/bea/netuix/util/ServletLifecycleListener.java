package com.bea.netuix.util;

import java.io.Serializable;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
 * Receives the start, restart and end of a web application, through
 * {@link ServletLifecycleService}. Each method does nothing unless overridden.
 */
public abstract class ServletLifecycleListener implements Serializable {
    /**
     * The service keeps one listener per class for each context. A later instance of the same
     * class replaces the earlier one and receives reinit.
     */
    private static final long serialVersionUID = 1L;

    /** Called the first time a listener of this class is added for the context. */
    public void init(ServletContext servletContext) throws ServletException {
    }

    /** Called when a listener of this class is added again for the same context. */
    public void reinit(ServletContext servletContext) throws ServletException {
    }

    /** Called when the context is destroyed. */
    public void destroy(ServletContext servletContext) {
    }
}
