package com.bea.portlet.container;

import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.PortletURL;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;

import com.bea.portlet.context.UrlRewriter;

/**
 * An action or render URL of the portlet's window, built by the portal's URL rewriter.
 */
class PortletURLImpl extends BaseURLImpl implements PortletURL {

    private final PortletRequestImpl request;
    private final UrlRewriter rewriter;
    private final boolean action;
    private WindowState windowState;
    private PortletMode portletMode;

    PortletURLImpl(PortletRequestImpl request, UrlRewriter rewriter, boolean action) {
        this.request = request;
        this.rewriter = rewriter;
        this.action = action;
    }

    public void setWindowState(WindowState state) throws WindowStateException {
        // Checked now against the request, so a state the portal does not offer fails here rather
        // than when the URL is written.
        if (state == null || !request.isWindowStateAllowed(state)) {
            throw new WindowStateException("window state not allowed: " + state, state);
        }
        windowState = state;
    }

    public void setPortletMode(PortletMode mode) throws PortletModeException {
        if (mode == null || !request.isPortletModeAllowed(mode)) {
            throw new PortletModeException("portlet mode not allowed: " + mode, mode);
        }
        // The mode is accepted only if both the portal and portlet.xml allow it for the response
        // content type.
        portletMode = mode;
    }

    /**
     * @return the mode set on this URL, else the request's
     */
    public PortletMode getPortletMode() {
        // The fields stay null when nothing was set. toString passes them as they are, so the
        // rewriter receives null, not the request's mode or state.
        return (portletMode == null) ? request.getPortletMode() : portletMode;
    }

    /**
     * @return the state set on this URL, else the request's
     */
    public WindowState getWindowState() {
        return (windowState == null) ? request.getWindowState() : windowState;
    }

    /**
     * Public render parameters are not supported: nothing to remove.
     */
    public void removePublicRenderParameter(String name) {
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        }
    }

    @Override
    public String toString() {
        if (action) {
            // The URL is rewritten on every call, using the parameters and secure flag held at
            // that moment.
            return rewriter.rewriteActionUrl(isSecure(), getParameterLists(), windowState, portletMode);
        }
        return rewriter.rewriteRenderUrl(isSecure(), getParameterLists(), windowState, portletMode);
    }
}
