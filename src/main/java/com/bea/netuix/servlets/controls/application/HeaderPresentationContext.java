package com.bea.netuix.servlets.controls.application;

import com.bea.netuix.servlets.controls.ControlContext;
import com.bea.netuix.servlets.controls.PresentationContext;

import javax.servlet.http.HttpServletRequest;

public class HeaderPresentationContext extends PresentationContext {

    protected static final String CLASS_NAME = HeaderPresentationContext.class.getName();

    protected HeaderPresentationContext(Header header) {
        super(header);
    }

    /**
     * Retrieve the name of this PresentationContext
     */
    protected String getContextKey() {
        return CLASS_NAME;
    }

    /**
     * Get the header's control context, falling back to the one held by the desktop's context
     *
     * @param request
     *            the current NetUIx request
     * @return a HeaderPresentationContext set in the request, null otherwise
     */
    public static HeaderPresentationContext getHeaderPresentationContext(HttpServletRequest request) {
        // A context stored in the request under CLASS_NAME takes precedence over the desktop's
        // header.
        HeaderPresentationContext hpc = (HeaderPresentationContext) ControlContext.getContextFromRequest(
                CLASS_NAME, request);
        if (hpc != null)
            return hpc;

        // Fallback when the request holds no header context. Returns null if there is neither a
        // desktop context nor a header on it.
        DesktopPresentationContext dpc = DesktopPresentationContext.getDesktopPresentationContext(request);
        if (dpc != null) {
            return dpc.getHeaderPresentationContext();
        }

        return null;

    }

}
