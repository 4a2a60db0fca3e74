/*
 * Answers a portlet's questions about the portal: supported modes, window states and the portal
 * info come from the container request given at construction, and properties are always absent.
 * Each call asks the request again, so the answers follow whatever it returns at that moment.
 */
package com.bea.portlet.container;

import java.util.Collections;
import java.util.Enumeration;

import javax.portlet.PortalContext;
import javax.portlet.PortletMode;
import javax.portlet.WindowState;

import com.bea.portlet.context.ContainerRequest;

/**
 * What the portal tells its portlets about itself, taken from the container request.
 */
class PortalContextImpl implements PortalContext {

    private final ContainerRequest request;

    PortalContextImpl(ContainerRequest request) {
        this.request = request;
    }

    /**
     * The portal declares no properties.
     */
    public String getProperty(String name) {
        // A null name is rejected as the interface requires; every other name gets null.
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        }
        return null;
    }

    public Enumeration<String> getPropertyNames() {
        return Collections.emptyEnumeration();
    }

    public Enumeration<PortletMode> getSupportedPortletModes() {
        // The request's collection is wrapped in an enumeration each time.
        return Collections.enumeration(request.getSupportedPortletModes());
    }

    public Enumeration<WindowState> getSupportedWindowStates() {
        return Collections.enumeration(request.getSupportedWindowStates());
    }

    public String getPortalInfo() {
        return request.getPortalInfo();
    }
}
