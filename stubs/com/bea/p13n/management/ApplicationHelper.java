/*
 * Stand-in for the server's application helper: names of the running application and web app,
 * and a servlet's URL mappings, read from the servlet API.
 */
package com.bea.p13n.management;

import java.util.Collection;

import javax.servlet.ServletContext;
import javax.servlet.ServletRegistration;
import javax.servlet.http.HttpServletRequest;

/**
 * Application and web app names, and servlet URL mappings.
 */
public class ApplicationHelper {
    /** System property naming the enclosing application; a lone web app has none (""). */
    public static final String APPLICATION_NAME_PROPERTY = "netuix.application.name";

    private ApplicationHelper() {
    }

    /**
     * The name of the application the web app runs in, from the system property
     * {@value #APPLICATION_NAME_PROPERTY}; "" when the web app runs on its own.
     */
    public static String getVersionedAppName() {
        return System.getProperty(APPLICATION_NAME_PROPERTY, "");
    }

    /**
     * The web app's name: its context path without the leading "/" ("" for the root context).
     */
    public static String getWebAppName(ServletContext servletContext) {
        return stripSlash(servletContext.getContextPath());
    }

    /**
     * The name of the web app that serves the request: its context path without the leading "/".
     */
    public static String getWebAppName(HttpServletRequest request) {
        return stripSlash(request.getContextPath());
    }

    /**
     * The URL patterns the named servlet is mapped to in the context; an empty array when the
     * servlet is unknown.
     */
    public static String[] getURLPatterns(String servletName, ServletContext servletContext) {
        ServletRegistration registration = servletContext.getServletRegistration(servletName);
        if (registration == null) {
            return new String[0];
        }
        Collection<String> mappings = registration.getMappings();
        return mappings.toArray(new String[mappings.size()]);
    }

    private static String stripSlash(String contextPath) {
        if (contextPath == null) {
            return "";
        }
        return contextPath.startsWith("/") ? contextPath.substring(1) : contextPath;
    }
}
