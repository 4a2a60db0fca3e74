package com.bea.netuix.servlets.util;

import javax.servlet.ServletRequest;

/**
 * The host names and ports that URLs for one request are built with: one pair for plain and one
 * for secure access. The web app services fill it; a copy can be kept on the request so later
 * URLs for the same request reuse it.
 */
public class DomainPortInfo {
    /**
     * The request attribute name. The class name keeps it apart from other request attributes.
     */
    private static final String REQUEST_KEY = DomainPortInfo.class.getName();

    /** Host name for plain (http) URLs. */
    public String domain;

    /** Host name for secure (https) URLs. */
    public String httpsDomain;

    /** Port for plain URLs. */
    public int port;

    /** Port for secure URLs. */
    public int securePort;

    public DomainPortInfo() {
    }

    /**
     * Returns the info stored on the request by {@link #setInRequest}, or null if none was.
     */
    public static DomainPortInfo getFromRequest(ServletRequest request) {
        // Null when nothing was stored. Also null after setInRequest with a null info, because
        // setting a null attribute removes it.
        return (DomainPortInfo) request.getAttribute(REQUEST_KEY);
    }

    /**
     * Stores the info on the request, replacing any stored before.
     */
    public static void setInRequest(ServletRequest request, DomainPortInfo info) {
        request.setAttribute(REQUEST_KEY, info);
    }

    public String toString() {
        return "DomainPortInfo[domain=" + domain + ", port=" + port
            + ", httpsDomain=" + httpsDomain + ", securePort=" + securePort + "]";
    }
}
