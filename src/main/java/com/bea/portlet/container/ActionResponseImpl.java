/*
 * Collects what a portlet's processAction sets: render parameters, window state, portlet mode, a
 * redirect and headers. toContainerResponse then copies these, with the request's own attributes,
 * into a ContainerActionResponse for the portal. A redirect and the other settings exclude each
 * other: once sendRedirect has stored a URL, checkNotRedirected makes the setters throw, and
 * sendRedirect throws if any of them was set first. Render parameter arrays are cloned on the way
 * in and on the way out, so later changes by the caller do not reach the stored values.
 */
package com.bea.portlet.container;

import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.portlet.ActionResponse;
import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import com.bea.portlet.context.ContainerActionResponse;

/**
 * The response of an action: what it sets is copied into a {@link ContainerActionResponse} for
 * the portal.
 */
class ActionResponseImpl extends PortletResponseImpl implements ActionResponse {

    private static final Logger LOG = Logger.getLogger("com.bea.portlet.container");

    /**
     * Headers go into this object as soon as they are set; every other field is copied in only by
     * toContainerResponse.
     */
    private final ContainerActionResponse result = new ContainerActionResponse();
    private final Map<String, String[]> renderParameters = new LinkedHashMap<String, String[]>();
    /**
     * Records that a render parameter was set, even when setRenderParameters was given an empty
     * map, so sendRedirect still refuses afterwards. A removal through setRenderParameter(key,
     * null) does not set it.
     */
    private boolean renderParametersSet;
    private WindowState windowState;
    private PortletMode portletMode;
    private String redirectUrl;

    ActionResponseImpl(ActionRequestImpl request, HttpServletResponse httpResponse) {
        super(request, httpResponse);
    }

    /**
     * @return the portal's view of what the action set
     */
    ContainerActionResponse toContainerResponse() {
        result.setNamespace(getRequest().getContainerRequest().getNamespace());
        result.setInstanceId(getRequest().getContainerRequest().getInstanceId());
        // The portal gets a new map, but its value arrays are the same ones this response holds.
        result.setRenderParameters(new LinkedHashMap<String, String[]>(renderParameters));
        result.setWindowState(windowState);
        result.setPortletMode(portletMode);
        result.setRedirectUrl(redirectUrl);
        // Only the request's own attributes are handed on, without the lifecycle-phase entry,
        // which belongs to this action request.
        Map<String, Object> attributes = new LinkedHashMap<String, Object>(getRequest().getOwnAttributes());
        attributes.remove(ActionRequestImpl.LIFECYCLE_PHASE);
        result.setRequestAttributes(attributes);
        return result;
    }

    @Override
    void addProperty(String key, Object value) {
        result.addHeader(key, value);
    }

    @Override
    void setProperty(String key, Object value) {
        result.setHeader(key, value);
    }

    private void checkNotRedirected() {
        if (redirectUrl != null) {
            throw new IllegalStateException("sendRedirect has been called");
        }
    }

    public void setWindowState(WindowState state) throws WindowStateException {
        checkNotRedirected();
        // A null state, or one the request does not allow, is rejected; the exception carries the
        // offending state.
        if (state == null || !getRequest().isWindowStateAllowed(state)) {
            throw new WindowStateException("window state not allowed: " + state, state);
        }
        windowState = state;
    }

    public void setPortletMode(PortletMode mode) throws PortletModeException {
        checkNotRedirected();
        if (mode == null || !getRequest().isPortletModeAllowed(mode)) {
            throw new PortletModeException("portlet mode not allowed: " + mode, mode);
        }
        portletMode = mode;
    }

    public void setRenderParameters(Map<String, String[]> parameters) {
        checkNotRedirected();
        if (parameters == null) {
            throw new IllegalArgumentException("parameters is null");
        }
        // The whole input is checked and copied before the old parameters are cleared. For
        // example, an entry with a null name throws and leaves the current parameters unchanged.
        Map<String, String[]> copy = new LinkedHashMap<String, String[]>();
        for (Map.Entry<String, String[]> entry : parameters.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                throw new IllegalArgumentException("null name or values");
            }
            copy.put(entry.getKey(), entry.getValue().clone());
        }
        renderParameters.clear();
        renderParameters.putAll(copy);
        renderParametersSet = true;
    }

    public void setRenderParameter(String key, String value) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }
        // A null value removes the key instead of storing it.
        if (value == null) {
            checkNotRedirected();
            renderParameters.remove(key);
        } else {
            setRenderParameter(key, new String[] {value});
        }
    }

    public void setRenderParameter(String key, String[] values) {
        checkNotRedirected();
        if (key == null || values == null) {
            throw new IllegalArgumentException("null key or values");
        }
        renderParameters.put(key, values.clone());
        renderParametersSet = true;
    }

    /**
     * Portlet events are not supported; the event is logged and dropped.
     */
    public void setEvent(QName name, Serializable value) {
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        }
        // Logged at FINE level only, so by default the drop is silent.
        LOG.fine("portlet event dropped, events are not supported: " + name);
    }

    public void setEvent(String name, Serializable value) {
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        }
        // The string becomes a QName with no namespace.
        setEvent(new QName(name), value);
    }

    /**
     * Every array is cloned, so the caller cannot change the stored values through the returned
     * map.
     */
    public Map<String, String[]> getRenderParameterMap() {
        Map<String, String[]> copy = new LinkedHashMap<String, String[]>();
        for (Map.Entry<String, String[]> entry : renderParameters.entrySet()) {
            copy.put(entry.getKey(), entry.getValue().clone());
        }
        return copy;
    }

    public PortletMode getPortletMode() {
        return portletMode;
    }

    public WindowState getWindowState() {
        return windowState;
    }

    /**
     * Public render parameters are not supported: nothing to remove.
     */
    public void removePublicRenderParameter(String name) {
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        }
    }

    /**
     * @param location an absolute URL or a path starting with "/"
     * @throws IllegalStateException when render parameters, mode or state were set
     */
    public void sendRedirect(String location) throws IOException {
        if (location == null || !(location.startsWith("/") || location.contains("://"))) {
            throw new IllegalArgumentException("not an absolute URL or full path: " + location);
        }
        if (renderParametersSet || windowState != null || portletMode != null) {
            throw new IllegalStateException("render parameters, mode or state were set");
        }
        redirectUrl = location;
    }

    /**
     * Redirects to the location with a render URL of this window (carrying the render
     * parameters, mode and state set so far) added as the parameter renderUrlParamName.
     */
    public void sendRedirect(String location, String renderUrlParamName) throws IOException {
        Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        for (Map.Entry<String, String[]> entry : renderParameters.entrySet()) {
            params.put(entry.getKey(), new ArrayList<String>(Arrays.asList(entry.getValue())));
        }
        // The render URL is built before the state is cleared, so it carries the parameters, mode
        // and state. Clearing them afterwards lets the one-argument sendRedirect pass its check.
        String renderUrl = getUrlRewriter().rewriteRenderUrl(getRequest().isSecure(), params,
            windowState, portletMode);
        renderParameters.clear();
        renderParametersSet = false;
        windowState = null;
        portletMode = null;
        // For example, location "/done?x=1" gets "&", giving "/done?x=1&name=<encoded render
        // URL>", where the name and the URL are encoded as UTF-8.
        String separator = location.contains("?") ? "&" : "?";
        sendRedirect(location + separator + URLEncoder.encode(renderUrlParamName, "UTF-8") + '='
            + URLEncoder.encode(renderUrl, "UTF-8"));
    }
}
