/*
 * Render-phase counterpart of the pre-render context. It is stored under its own class-name key,
 * so both kinds can sit on one request at once, and subclasses must also accept an abortable
 * control visitor.
 */
package com.bea.netuix.servlets.controls.concurrency;

import com.bea.netuix.nf.ControlVisitorAbortable;

import javax.servlet.http.HttpServletRequest;

/**
 * Abstract base class.
 *
 */
public abstract class ForkedRenderContext implements ForkedLifecycleContext {
    public static final String FORKED_RENDER_CONTEXT_KEY = ForkedRenderContext.class.getName();

    public static ForkedRenderContext getContextFromRequest(HttpServletRequest request) {
        return (ForkedRenderContext) request.getAttribute(FORKED_RENDER_CONTEXT_KEY);
    }

    public void setContextInRequest(HttpServletRequest request) {
        request.setAttribute(FORKED_RENDER_CONTEXT_KEY, this);
    }

    public abstract void setControlVisitor(ControlVisitorAbortable controlVisitor);
}
