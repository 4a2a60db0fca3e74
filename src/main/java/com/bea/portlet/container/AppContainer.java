package com.bea.portlet.container;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import com.bea.netuix.events.Event;
import com.bea.portlet.context.ContainerActionRequest;
import com.bea.portlet.context.ContainerActionResponse;
import com.bea.portlet.context.ContainerRenderRequest;
import com.bea.portlet.context.ContainerRenderResponse;
import com.bea.portlet.context.PortletInfo;
import com.bea.portlet.logging.PortletLoggerFactory;

/**
 * The portlet container of one web app: it deploys the Java (JSR-168) portlets declared in the
 * web app's WEB-INF/portlet.xml and runs them for the portal's JavaPortlet windows. Each portlet
 * has one instance, created and initialized when first used; a changed portlet.xml is read
 * again (and the old instances destroyed) by {@link #ensureRedeploy(String)}.
 */
public class AppContainer {

    private static final Logger LOG = Logger.getLogger("com.bea.portlet.container");

    /**
     * Context attribute key; it holds at most one container per ServletContext.
     */
    private static final String CONTEXT_ATTRIBUTE = AppContainer.class.getName();

    private static final String DESCRIPTOR_PATH = "/WEB-INF/portlet.xml";

    /** Session attribute holding this web app's cached markup, by window. */
    private static final String CACHE_ATTRIBUTE = AppContainer.class.getName() + ".cache";

    /** How long the portal may keep a PortletInfo before asking again, in milliseconds. */
    private static final long INFO_LIFETIME = 10000L;

    private final ServletContext servletContext;
    private PortletContextImpl portletContext;
    private String webAppName;
    private boolean deployed;
    private long descriptorModified;
    /**
     * Replaced as a whole by ensureRedeploy and never changed after that. It is volatile because
     * getPortletInfo and getDeployed read it without the lock.
     */
    private volatile Map<String, Deployed> portlets = Collections.emptyMap();

    /**
     * A deployed portlet: its portlet.xml entry, configuration and (once created) instance.
     */
    static class Deployed {
        private final PortletDescriptor descriptor;
        private final PortletConfigImpl config;
        private final ClassLoader classLoader;
        /**
         * Guarded by this Deployed's lock; it is null until the first getInstance and again after
         * destroy.
         */
        private Portlet instance;

        Deployed(PortletDescriptor descriptor, PortletConfigImpl config, ClassLoader classLoader) {
            this.descriptor = descriptor;
            this.config = config;
            this.classLoader = classLoader;
        }

        PortletDescriptor getDescriptor() {
            return descriptor;
        }

        PortletConfigImpl getConfig() {
            return config;
        }

        /**
         * @return title, modes and states from portlet.xml (the title from the resource bundle
         *         when portlet-info has none)
         */
        PortletInfo getInfo() {
            String title = descriptor.title;
            if (title == null) {
                try {
                    // A missing "javax.portlet.title" key leaves the title null instead of
                    // failing.
                    title = config.getResourceBundle(null).getString("javax.portlet.title");
                } catch (MissingResourceException e) {
                    title = null;
                }
            }
            // Stamped with an expiry INFO_LIFETIME (10 seconds) from now.
            return new PortletInfo(title, descriptor.modes, descriptor.states, descriptor.expirationCache,
                System.currentTimeMillis() + INFO_LIFETIME);
        }

        /**
         * @return the portlet instance, created and initialized on first use
         */
        synchronized Portlet getInstance() throws PortletException {
            // The instance is assigned only after init returns. A failed init leaves it null, so
            // the next call tries again, and no thread gets an uninitialised portlet.
            if (instance == null) {
                Portlet portlet;
                try {
                    portlet = (Portlet) Class.forName(descriptor.className, true, classLoader)
                        .getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException | ClassCastException e) {
                    throw new PortletException("portlet " + descriptor.name + " cannot be created from "
                        + descriptor.className, e);
                }
                portlet.init(config);
                instance = portlet;
            }
            return instance;
        }

        synchronized void destroy() {
            if (instance != null) {
                try {
                    // A failing destroy is logged, and the instance is dropped anyway, so a
                    // redeploy carries on.
                    instance.destroy();
                } catch (RuntimeException e) {
                    LOG.log(Level.WARNING, "destroying portlet " + descriptor.name + " failed", e);
                }
                instance = null;
            }
        }
    }

    private AppContainer(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    /**
     * @return the container of the web app; one per ServletContext, so a reloaded web app gets
     *         a new one
     */
    public static AppContainer getAppContainer(ServletContext servletContext) {
        // The lock makes concurrent first calls share one container.
        synchronized (servletContext) {
            AppContainer container = (AppContainer) servletContext.getAttribute(CONTEXT_ATTRIBUTE);
            if (container == null) {
                container = new AppContainer(servletContext);
                servletContext.setAttribute(CONTEXT_ATTRIBUTE, container);
            }
            return container;
        }
    }

    /**
     * Deploys the web app's portlets if they are not deployed or portlet.xml has changed.
     */
    public void ensureRedeploy(String webAppName) {
        ensureRedeploy(false, webAppName);
    }

    /**
     * @param force true to read portlet.xml again even if it has not changed
     * @param webAppName the web app's name, used as the portlet application's name when the
     *        web app has no display name
     */
    public synchronized void ensureRedeploy(boolean force, String webAppName) {
        // Read before deploying and stored at the end, so a change made while deploying is picked
        // up on the next call.
        long modified = descriptorModified();
        if (deployed && !force && modified == descriptorModified) {
            return;
        }
        this.webAppName = webAppName;
        String name = servletContext.getServletContextName();
        portletContext = new PortletContextImpl(servletContext, (name != null) ? name : webAppName);

        Map<String, PortletDescriptor> descriptors = Collections.emptyMap();
        InputStream in = openDescriptor();
        // With no portlet.xml the map stays empty and no portlets are deployed.
        if (in != null) {
            try {
                descriptors = new DeploymentDescriptorReader().read(in);
            } catch (Exception e) {
                PortletLoggerFactory.getContainerFormatter().logCannotReadDeploymentDescriptor(webAppName, e);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing more to read
                }
            }
        }

        ClassLoader loader = servletContext.getClassLoader();
        Map<String, Deployed> fresh = new HashMap<String, Deployed>();
        for (PortletDescriptor descriptor : descriptors.values()) {
            // Descriptors are keyed by portlet name, so two with the same name keep one entry.
            fresh.put(descriptor.name, new Deployed(descriptor,
                new PortletConfigImpl(descriptor, portletContext, loader), loader));
        }
        // The new map is published before the old instances are destroyed, so new lookups already
        // get the fresh entries.
        Map<String, Deployed> old = portlets;
        portlets = fresh;
        for (Deployed portlet : old.values()) {
            portlet.destroy();
        }
        descriptorModified = modified;
        deployed = true;
        LOG.fine("deployed portlets " + fresh.keySet() + " of " + webAppName);
    }

    /**
     * Reads portlet.xml from its file when it has one, so a change is seen at once (the host may
     * cache web-app resources).
     *
     * @return null when the web app has no portlet.xml
     */
    private InputStream openDescriptor() {
        String path = servletContext.getRealPath(DESCRIPTOR_PATH);
        // getRealPath may be null when the web app is not unpacked on disk; the resource stream is
        // used then.
        if (path != null && new File(path).isFile()) {
            try {
                return new FileInputStream(path);
            } catch (IOException e) {
                // read it as a resource instead
            }
        }
        return servletContext.getResourceAsStream(DESCRIPTOR_PATH);
    }

    /**
     * @return the last change of portlet.xml when it is a file, else 0
     */
    private long descriptorModified() {
        String path = servletContext.getRealPath(DESCRIPTOR_PATH);
        // File.lastModified gives 0 for a missing file, so deleting portlet.xml also changes the
        // value and causes a redeploy.
        return (path == null) ? 0L : new File(path).lastModified();
    }

    /**
     * @return what the portal needs to build the portlet's window, or null when the web app
     *         declares no such portlet
     */
    public PortletInfo getPortletInfo(String portletName) {
        Deployed portlet = portlets.get(portletName);
        return (portlet == null) ? null : portlet.getInfo();
    }

    private Deployed getDeployed(String portletName) throws ServletException {
        Deployed portlet = portlets.get(portletName);
        if (portlet == null) {
            throw new ServletException(PortletLoggerFactory.getContainerFormatter()
                .logPortletDoesNotExist(webAppName, portletName));
        }
        return portlet;
    }

    /**
     * Renders the portlet. Markup the portlet allows to be cached (its expiration-cache) is kept
     * per window in the user's session and given back while it is fresh and the window's mode,
     * state and render parameters are unchanged, unless the portal resets the window.
     *
     * @throws ServletException when the portlet fails, or with the failure the request carries
     *         (e.g. from the action before)
     */
    public ContainerRenderResponse invokeRender(HttpServletRequest request, HttpServletResponse response,
        String portletName, ContainerRenderRequest renderRequest) throws ServletException, IOException {
        Deployed portlet = getDeployed(portletName);
        // A failure carried over from the action is thrown once; clearing it lets the next render
        // run.
        Throwable failure = renderRequest.getExceptionCause();
        if (failure != null) {
            renderRequest.setExceptionCause(null);
            throw new ServletException(failure.toString(), failure);
        }

        // For example, portal path "p", desktop path "d", namespace "w1" and portlet "calc" give
        // the key "p/d/w1/calc".
        String cacheKey = cacheKey(portletName, renderRequest);
        CachedRender cached = getCached(request, cacheKey);
        if (cached != null && cached.isValidFor(renderRequest)) {
            return cached.response;
        }

        RenderRequestImpl portletRequest = new RenderRequestImpl(renderRequest, portlet);
        RenderResponseImpl portletResponse = new RenderResponseImpl(portletRequest, response,
            portlet.getDescriptor().expirationCache);
        try {
            portlet.getInstance().render(portletRequest, portletResponse);
        } catch (PortletException e) {
            throw new ServletException(e.getMessage(), e);
        }
        ContainerRenderResponse result = portletResponse.toContainerResponse();

        int expiration = portletResponse.getCacheControl().getExpirationTime();
        // An expiration of 0 means no caching; a negative one means the markup never expires. On a
        // flush, or when nothing is cached, an old entry is dropped.
        if (!renderRequest.isFlushCache() && expiration != 0) {
            putCached(request, cacheKey, new CachedRender(result, renderRequest, expiration));
        } else if (cached != null) {
            putCached(request, cacheKey, null);
        }
        return result;
    }

    /**
     * Runs the portlet's processAction.
     *
     * @throws PortletException when the portlet fails or the request is not an action
     */
    public ContainerActionResponse invokeProcessAction(HttpServletRequest request, HttpServletResponse response,
        String portletName, ContainerActionRequest actionRequest)
        throws ServletException, PortletException, IOException {
        Deployed portlet = getDeployed(portletName);
        checkAction(actionRequest);
        ActionRequestImpl portletRequest = new ActionRequestImpl(actionRequest, portlet);
        ActionResponseImpl portletResponse = new ActionResponseImpl(portletRequest, response);
        // getInstance may create and initialise the portlet first.
        portlet.getInstance().processAction(portletRequest, portletResponse);
        return portletResponse.toContainerResponse();
    }

    /**
     * Calls the portlet's method <code>public void &lt;method&gt;(ActionRequest, ActionResponse,
     * Event)</code> for an event the window handles, as an action.
     *
     * @throws PortletException when the portlet has no such method or the method fails
     */
    public ContainerActionResponse invokeMethod(HttpServletRequest request, HttpServletResponse response,
        String portletName, String method, Event event, ContainerActionRequest actionRequest)
        throws ServletException, PortletException, IOException {
        Deployed portlet = getDeployed(portletName);
        checkAction(actionRequest);
        Portlet instance = portlet.getInstance();
        Method target = findMethod(instance.getClass(), method, event);
        if (target == null) {
            throw new PortletException("portlet " + portletName + " has no method public void " + method
                + "(ActionRequest, ActionResponse, Event)");
        }
        ActionRequestImpl portletRequest = new ActionRequestImpl(actionRequest, portlet);
        ActionResponseImpl portletResponse = new ActionResponseImpl(portletRequest, response);
        try {
            target.invoke(instance, portletRequest, portletResponse, event);
        } catch (IllegalAccessException e) {
            throw new PortletException(e);
        } catch (InvocationTargetException e) {
            // Causes whose types this method may throw are rethrown as they are; any other cause
            // is wrapped in a PortletException.
            Throwable cause = e.getCause();
            if (cause instanceof PortletException) {
                throw (PortletException) cause;
            } else if (cause instanceof IOException) {
                throw (IOException) cause;
            } else if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new PortletException(cause);
        }
        return portletResponse.toContainerResponse();
    }

    private static void checkAction(ContainerActionRequest actionRequest) throws PortletException {
        Throwable failure = actionRequest.getExceptionCause();
        if (failure != null) {
            // Cleared so the failure is reported only once.
            actionRequest.setExceptionCause(null);
            throw new PortletException(failure);
        }
        // Only a request made through an action URL may run an action.
        if (!actionRequest.isUrlTypeAction()) {
            throw new PortletException("the request is not an action of window " + actionRequest.getNamespace());
        }
    }

    /**
     * @return the public method named so taking (ActionRequest, ActionResponse, an Event type
     *         the event is an instance of), or null
     */
    private static Method findMethod(Class<?> type, String name, Event event) {
        // getMethods includes inherited public methods; the first match in the order returned is
        // used.
        for (Method m : type.getMethods()) {
            Class<?>[] params = m.getParameterTypes();
            if (m.getName().equals(name) && m.getReturnType() == void.class && params.length == 3
                && params[0].isAssignableFrom(ActionRequest.class)
                && params[1].isAssignableFrom(ActionResponse.class)
                && Event.class.isAssignableFrom(params[2])
                && (event == null || params[2].isInstance(event))) {
                return m;
            }
        }
        return null;
    }

    private static String cacheKey(String portletName, ContainerRenderRequest renderRequest) {
        return renderRequest.getIdParam("PORTAL_PATH") + '/' + renderRequest.getIdParam("DESKTOP_PATH") + '/'
            + renderRequest.getNamespace() + '/' + portletName;
    }

    @SuppressWarnings("unchecked")
    private static CachedRender getCached(HttpServletRequest request, String key) {
        // getSession(false) means caching never creates a session.
        HttpSession session = request.getSession(false);
        if (session == null) {
            return null;
        }
        Map<String, CachedRender> cache = (Map<String, CachedRender>) session.getAttribute(CACHE_ATTRIBUTE);
        return (cache == null) ? null : cache.get(key);
    }

    /**
     * Keeps (or with null drops) markup for the window; only when the user has a session.
     */
    @SuppressWarnings("unchecked")
    private static void putCached(HttpServletRequest request, String key, CachedRender render) {
        HttpSession session = request.getSession(false);
        if (session == null) {
            return;
        }
        Map<String, CachedRender> cache = (Map<String, CachedRender>) session.getAttribute(CACHE_ATTRIBUTE);
        if (cache == null) {
            // Concurrent, because requests of one session may render at the same time.
            cache = new ConcurrentHashMap<String, CachedRender>();
            session.setAttribute(CACHE_ATTRIBUTE, cache);
        }
        if (render == null) {
            cache.remove(key);
        } else {
            cache.put(key, render);
        }
    }

    /**
     * Markup of one render with what it was rendered for.
     */
    private static class CachedRender implements Serializable {
        private static final long serialVersionUID = 1L;

        final ContainerRenderResponse response;
        final String mode;
        final String state;
        final HashMap<String, String[]> parameters;
        final long expires;

        CachedRender(ContainerRenderResponse response, ContainerRenderRequest request, int expiration) {
            this.response = response;
            // String.valueOf makes a null mode or state compare as "null" instead of failing.
            this.mode = String.valueOf(request.getPortletMode());
            this.state = String.valueOf(request.getWindowState());
            this.parameters = new HashMap<String, String[]>(request.getParameters());
            // A negative expiration never expires. Otherwise, for example, 60 seconds gives now +
            // 60000 ms; the long factor keeps large values from overflowing int.
            this.expires = (expiration < 0) ? Long.MAX_VALUE : System.currentTimeMillis() + expiration * 1000L;
        }

        boolean isValidFor(ContainerRenderRequest request) {
            if (request.isFlushCache() || request.isResetCachedWindow() || System.currentTimeMillis() >= expires) {
                return false;
            }
            if (!mode.equals(String.valueOf(request.getPortletMode()))
                || !state.equals(String.valueOf(request.getWindowState()))
                || parameters.size() != request.getParameters().size()) {
                return false;
            }
            for (Map.Entry<String, String[]> entry : parameters.entrySet()) {
                if (!Arrays.equals(entry.getValue(), request.getParameters().get(entry.getKey()))) {
                    return false;
                }
            }
            return true;
        }
    }
}
