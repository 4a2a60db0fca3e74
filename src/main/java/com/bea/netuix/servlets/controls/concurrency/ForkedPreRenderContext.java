/*
 * Stores the pre-render context as a request attribute keyed by this class's name, and reads it
 * back; getContextFromRequest gives null if none was set. Subclasses supply timeout, completion
 * and notification.
 */
package com.bea.netuix.servlets.controls.concurrency;

import javax.servlet.http.HttpServletRequest;

/**
 * Abstract base class for ForkedLifecycleContext implementations.
 *
 */
public abstract class ForkedPreRenderContext implements ForkedLifecycleContext {
    public static final String FORKED_PRERENDER_CONTEXT_KEY =
            ForkedPreRenderContext.class.getName();

    public static ForkedPreRenderContext getContextFromRequest(HttpServletRequest request) {
        return (ForkedPreRenderContext) request.getAttribute(FORKED_PRERENDER_CONTEXT_KEY);
    }

    public void setContextInRequest(HttpServletRequest request) {
        request.setAttribute(FORKED_PRERENDER_CONTEXT_KEY, this);
    }
}
