/*
 * Keeps, per servlet context, at most one listener per listener class in a static map guarded by
 * its own lock. Adding stores the listener under its class, then calls init if the class was new
 * for that context or reinit if it replaced one; contextDestroyed drops the context's entry and
 * calls destroy on each listener in it.
 */
package com.bea.netuix.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.GenericServlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;

/**
 * Calls {@link ServletLifecycleListener}s: <code>init</code> the first time a listener class is
 * added for a context, <code>reinit</code> each later time, and <code>destroy</code> when the
 * context is destroyed. Declared in web.xml as a context listener.
 */
public class ServletLifecycleService implements ServletContextListener {
    private static final Map<ServletContext, Map<Class<?>, ServletLifecycleListener>> listeners =
        new LinkedHashMap<ServletContext, Map<Class<?>, ServletLifecycleListener>>();

    public static void addServletLifecycleListener(GenericServlet servlet, ServletLifecycleListener listener)
        throws ServletException {
        addServletLifecycleListener(servlet.getServletContext(), listener);
    }

    public static void addServletLifecycleListener(ServletContext servletContext, ServletLifecycleListener listener)
        throws ServletException {
        boolean first;
        synchronized (listeners) {
            Map<Class<?>, ServletLifecycleListener> forContext = listeners.get(servletContext);
            if (forContext == null) {
                forContext = new LinkedHashMap<Class<?>, ServletLifecycleListener>();
                listeners.put(servletContext, forContext);
            }
            // A replaced class keeps its original LinkedHashMap position, so destroy runs in order
            // of first registration, on the newest listener of each class.
            first = forContext.put(listener.getClass(), listener) == null;
        }
        // Runs outside the lock, so slow listener code does not block other registrations.
        if (first) {
            listener.init(servletContext);
        } else {
            listener.reinit(servletContext);
        }
    }

    public void contextInitialized(ServletContextEvent event) {
    }

    public void contextDestroyed(ServletContextEvent event) {
        Map<Class<?>, ServletLifecycleListener> forContext;
        synchronized (listeners) {
            // After removal, a listener added again for this context gets init, not reinit.
            forContext = listeners.remove(event.getServletContext());
        }
        if (forContext != null) {
            List<ServletLifecycleListener> toDestroy = new ArrayList<ServletLifecycleListener>(forContext.values());
            for (ServletLifecycleListener listener : toDestroy) {
                listener.destroy(event.getServletContext());
            }
        }
    }
}
