package com.bea.netuix.util;

import com.bea.netuix.nf.UIContext;
import com.bea.netuix.servlets.controls.PresentationContext;
import com.bea.netuix.servlets.manager.AppDescriptor;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * The framework's part in building URLs. Every portal URL, and every page flow or Faces URL
 * rewritten inside a portal, passes through {@link #updateURL} before it is written, so that
 * parameters the framework keeps from one request to the next stay on the links of a page.
 */
public class FrameworkContext {

    /** The async modes a desktop accepts from the {@value FrameworkUrlConstants#ASYNC_MODE_PARAM} parameter. */
    private static final String[] ASYNC_MODES = {"enabled", "disabled", "compat_9_2"};

    private FrameworkContext() {
    }

    /**
     * Adds the framework's parameters to a URL under construction. The request's async mode
     * override ({@value FrameworkUrlConstants#ASYNC_MODE_PARAM}) is carried on when it names a
     * valid mode, so the desktop stays in that mode as links are followed. When control state
     * is kept in the URL, the desktop's encoded state goes along as
     * {@value UIContext#CONTROL_STATE_PARAMETER_NAME}, so following the link restores it; state
     * longer than the configured maximum stays out (the URL state writer keeps it in the session
     * instead). A URL that already has a parameter keeps its own value.
     *
     * @param request the request the URL is built for
     * @param context receives the parameters
     */
    public static void updateURL(ServletRequest request, UpdateURLContext context) {
        // Any value outside ASYNC_MODES is dropped, so only a known mode name is ever written into
        // a URL.
        String asyncMode = request.getParameter(FrameworkUrlConstants.ASYNC_MODE_PARAM);
        if (asyncMode != null) {
            for (String mode : ASYNC_MODES) {
                if (mode.equals(asyncMode)) {
                    context.setParameterIfNotPresent(FrameworkUrlConstants.ASYNC_MODE_PARAM, asyncMode);
                    break;
                }
            }
        }
        // Reading the control state needs an HTTP request; for any other request type only the
        // async mode is carried on.
        if (request instanceof HttpServletRequest) {
            String controlState = PresentationContext.getControlState((HttpServletRequest) request);
            // A maximum of zero or less means there is no length limit.
            int maxLength = AppDescriptor.getInstance().getMaxUrlStateLength();
            // Empty state is never written. With a maximum of 2000, state of 2000 characters goes
            // into the URL and state of 2001 characters stays out.
            if (controlState != null && controlState.length() > 0
                    && (maxLength <= 0 || controlState.length() <= maxLength)) {
                context.setParameterIfNotPresent(UIContext.CONTROL_STATE_PARAMETER_NAME, controlState);
            }
        }
    }

    /**
     * A URL under construction, as {@link #updateURL} sees it.
     */
    public interface UpdateURLContext {
        /**
         * Adds the parameter, as given (not encoded again), unless the URL already has a value
         * for the name.
         */
        void setParameterIfNotPresent(String name, String value);
    }
}
