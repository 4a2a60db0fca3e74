package com.bea.netuix.servlets.jsp;

import javax.servlet.http.HttpServletRequest;

/**
 * Tells the skeleton JSP of the control being rendered whether it runs in the begin or the end
 * phase of that control. One instance lives in each request, as a request attribute.
 */
public class RenderPhase {

    /**
     * Keyed by the class name, so each request holds at most one instance under a single
     * attribute.
     */
    private static final String REQUEST_KEY = RenderPhase.class.getName();

    /**
     * Starts false, so the end phase is reported until a control sets the begin phase.
     */
    private boolean beginRenderPhase;

    private RenderPhase() {
    }

    /**
     * Returns the render phase of the request, creating and storing it on first use.
     *
     * @param request the current request
     * @return the render phase of the request, never null
     */
    public static RenderPhase getRenderPhase(HttpServletRequest request) {
        RenderPhase renderPhase = (RenderPhase) request.getAttribute(REQUEST_KEY);
        // Created on first use, so a request that never asks stores no attribute.
        if (renderPhase == null) {
            renderPhase = new RenderPhase();
            request.setAttribute(REQUEST_KEY, renderPhase);
        }
        return renderPhase;
    }

    /**
     * @return true in the begin phase, false in the end phase (and before any control renders)
     */
    public boolean isBeginRenderPhase() {
        return beginRenderPhase;
    }

    public void setBeginRenderPhase(boolean beginRenderPhase) {
        this.beginRenderPhase = beginRenderPhase;
    }
}
