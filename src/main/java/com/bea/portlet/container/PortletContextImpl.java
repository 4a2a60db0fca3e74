/*
 * Adapts the web app's ServletContext to the portlet API. Attributes, init parameters, resources,
 * MIME types and logging are passed straight through. Dispatchers are wrapped so that servlets and
 * JSPs can be included from portlet requests. The context reports portlet API version 2.0 and
 * carries the application name given at construction.
 */
package com.bea.portlet.container;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;

import javax.portlet.PortletContext;
import javax.portlet.PortletRequestDispatcher;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;

/**
 * The portlet application's context: the web app's ServletContext seen through the portlet API.
 */
class PortletContextImpl implements PortletContext {

    private final ServletContext servletContext;
    private final String name;

    /**
     * @param name the portlet application's name (the web app's display name or its name)
     */
    PortletContextImpl(ServletContext servletContext, String name) {
        this.servletContext = servletContext;
        this.name = name;
    }

    ServletContext getServletContext() {
        return servletContext;
    }

    public String getServerInfo() {
        return servletContext.getServerInfo();
    }

    /**
     * @param path a path in the web app starting with "/", with an optional query string
     * @return null when the path does not start with "/" or names nothing
     */
    public PortletRequestDispatcher getRequestDispatcher(String path) {
        // A null or relative path gives null rather than being resolved or raising an exception.
        if (path == null || !path.startsWith("/")) {
            return null;
        }
        // The whole path, query string included, is handed to the servlet container to resolve; a
        // target it cannot find gives null.
        RequestDispatcher rd = servletContext.getRequestDispatcher(path);
        if (rd == null) {
            return null;
        }
        // The query string is kept separately for the request adapter: "/view.jsp?tab=2" yields
        // "tab=2", and "/view.jsp" yields null.
        int query = path.indexOf('?');
        return new PortletRequestDispatcherImpl(rd, (query < 0) ? null : path.substring(query + 1));
    }

    public PortletRequestDispatcher getNamedDispatcher(String servletName) {
        RequestDispatcher rd = servletContext.getNamedDispatcher(servletName);
        // Named dispatchers carry no query string, and an unknown servlet name gives null.
        return (rd == null) ? null : new PortletRequestDispatcherImpl(rd, null);
    }

    public InputStream getResourceAsStream(String path) {
        return servletContext.getResourceAsStream(path);
    }

    public int getMajorVersion() {
        // The portlet API version reported, 2.0, regardless of the servlet container's own
        // version.
        return 2;
    }

    public int getMinorVersion() {
        return 0;
    }

    public String getMimeType(String file) {
        return servletContext.getMimeType(file);
    }

    public String getRealPath(String path) {
        return servletContext.getRealPath(path);
    }

    public Set<String> getResourcePaths(String path) {
        return servletContext.getResourcePaths(path);
    }

    public URL getResource(String path) throws MalformedURLException {
        return servletContext.getResource(path);
    }

    /**
     * Attributes live in the servlet context, so they are shared with the web app's servlets and
     * with every portlet of the application.
     */
    public Object getAttribute(String name) {
        return servletContext.getAttribute(name);
    }

    public Enumeration<String> getAttributeNames() {
        return servletContext.getAttributeNames();
    }

    public String getInitParameter(String name) {
        return servletContext.getInitParameter(name);
    }

    public Enumeration<String> getInitParameterNames() {
        return servletContext.getInitParameterNames();
    }

    public void log(String msg) {
        servletContext.log(msg);
    }

    public void log(String message, Throwable throwable) {
        servletContext.log(message, throwable);
    }

    public void removeAttribute(String name) {
        servletContext.removeAttribute(name);
    }

    public void setAttribute(String name, Object object) {
        servletContext.setAttribute(name, object);
    }

    public String getPortletContextName() {
        return name;
    }

    /**
     * No container runtime options are supported.
     */
    public Enumeration<String> getContainerRuntimeOptions() {
        return Collections.emptyEnumeration();
    }
}
