/*
 * Decides whether the request's "x-bea-netuix-xhr-type" header equals "source" and caches that
 * answer on the request, so every caller within one request reads the same instance; a missing
 * header yields false.
 */
package com.bea.netuix.servlets.controls.ajax;

import javax.servlet.http.HttpServletRequest;

public class ClientRenderProperties {
    private boolean isPortletSourceRequest;

    private ClientRenderProperties(HttpServletRequest httpRequest) {
        this.isPortletSourceRequest = "source".equals(
                httpRequest.getHeader("x-bea-netuix-xhr-type"));
    }

    public boolean isPortletSourceRequest() {
        return isPortletSourceRequest;
    }

    public static ClientRenderProperties getClientRenderProperties(HttpServletRequest httpRequest) {
        String attributeName = ClientRenderProperties.class.getName();
        ClientRenderProperties props = (ClientRenderProperties) httpRequest.getAttribute(attributeName);
        // Only the first call per request reads the header; later calls return the stored object
        // unchanged.
        if (props == null) {
            props = new ClientRenderProperties(httpRequest);
            httpRequest.setAttribute(attributeName, props);
        }
        return props;
    }
}
