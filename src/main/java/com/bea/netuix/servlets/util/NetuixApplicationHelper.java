package com.bea.netuix.servlets.util;

import weblogic.servlet.internal.WebAppServletContext;

/**
 * Reads the page check, reload check and encoding settings of a web application deployed on the
 * application server.
 */
public class NetuixApplicationHelper {
    /**
     * Each getter reads the config manager again, so this helper caches nothing and reflects its
     * current settings.
     */
    private final WebAppServletContext servletContext;

    public NetuixApplicationHelper(WebAppServletContext servletContext) {
        this.servletContext = servletContext;
    }

    public int getPageCheckSeconds() {
        return servletContext.getConfigManager().getPageCheckSeconds();
    }

    public int getReloadCheckSecs() {
        return servletContext.getConfigManager().getReloadCheckSecs();
    }

    public String getDefaultEncoding() {
        return servletContext.getConfigManager().getDefaultEncoding();
    }
}
