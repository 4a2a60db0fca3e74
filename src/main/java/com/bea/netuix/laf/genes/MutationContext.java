package com.bea.netuix.laf.genes;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * MutationContext provides contextual data needed by Mutators.
 * The implementation of this interface is an opaque object
 * and not to be instantiated by clients.
 */
public interface MutationContext {
    /**
     * @return the servlet request associated with the context
     */
    public HttpServletRequest getServletRequest();

    /**
     * @return the servlet context associated with the request
     * provided by {@link #getServletRequest}
     */
    public ServletContext getServletContext();

    /**
     * @return the base content type for the current LookAndFeel skeleton
     * or null if none is defined
     */
    public String getBaseContentType();

    /**
     * @return the charset for the internal mime type object of the context.
     */
    public String getCharset();
}
