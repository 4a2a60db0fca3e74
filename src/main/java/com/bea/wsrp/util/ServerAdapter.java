package com.bea.wsrp.util;

import com.bea.p13n.management.ApplicationHelper;

import javax.servlet.ServletContext;

/**
 * What the consumer needs to know about the server it runs in.
 */
public final class ServerAdapter {
    private ServerAdapter() {
    }

    /**
     * The name of the web application, as used in log messages and to key producers: its context
     * path without the leading "/".
     */
    public static String getWebAppName(ServletContext servletContext) {
        return ApplicationHelper.getWebAppName(servletContext);
    }
}
