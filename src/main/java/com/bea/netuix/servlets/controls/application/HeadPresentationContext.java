package com.bea.netuix.servlets.controls.application;

import com.bea.netuix.servlets.controls.ControlContext;
import com.bea.netuix.servlets.controls.PresentationContext;

import javax.servlet.http.HttpServletRequest;

public class HeadPresentationContext extends PresentationContext {

    /**
     * Key under which getHeadPresentationContext looks this context up in the request.
     */
    protected static final String CLASS_NAME = HeadPresentationContext.class.getName();

    protected HeadPresentationContext(Head head) {
        super(head);
    }

    /**
     * Get the Head's PresentationContext
     *
     * @param request the current request
     * @return a HeadPresentationContext set in the request, null otherwise
     */
    public static HeadPresentationContext getHeadPresentationContext(HttpServletRequest request) {
        // Null when nothing is stored under CLASS_NAME. The cast assumes a stored value is a
        // HeadPresentationContext.
        return (HeadPresentationContext) ControlContext.getContextFromRequest(CLASS_NAME, request);
    }

}
