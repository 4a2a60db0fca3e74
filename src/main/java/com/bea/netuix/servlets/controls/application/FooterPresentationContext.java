package com.bea.netuix.servlets.controls.application;

import com.bea.netuix.servlets.controls.ControlContext;
import com.bea.netuix.servlets.controls.PresentationContext;

import javax.servlet.http.HttpServletRequest;

public class FooterPresentationContext extends PresentationContext {

    /**
     * Key returned by getContextKey and used by getFooterPresentationContext. FOOTER_CONTEXT_KEY
     * plays no part in either lookup.
     */
    protected static final String CLASS_NAME = FooterPresentationContext.class.getName();

    /**
     * @deprecated Replaced by {@link #CLASS_NAME}
     *
     *             The key used to access the FooterPresentationContext for the Control's scope via
     *             <code>HttpServletRequest.setAttribute(String name, Object o)</code> and <code>
     *             HttpServletRequest.getAttribute(String name)</code>.
     */
    @Deprecated
    public static final String FOOTER_CONTEXT_KEY = "FOOTER_CONTEXT_KEY";

    protected FooterPresentationContext(Footer footer) {
        super(footer);
    }

    /**
     * Retrieve the name of this PresentationContext
     */
    protected String getContextKey() {
        // Must match the key getFooterPresentationContext looks up, or the stored context would
        // not be found.
        return CLASS_NAME;
    }

    /**
     * Get the footer's control context
     *
     * @param request
     *            the current NetUIx request
     * @return a FooterPresentationContext set in the request, null otherwise
     */
    public static FooterPresentationContext getFooterPresentationContext(
            HttpServletRequest request) {
        // Null when nothing is stored under CLASS_NAME for this request. The cast assumes a stored
        // value is a FooterPresentationContext.
        return (FooterPresentationContext) ControlContext.getContextFromRequest(CLASS_NAME, request);
    }

}
