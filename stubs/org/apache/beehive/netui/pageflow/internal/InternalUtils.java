/*
 * Stand-in for the internal utilities of a web framework's page flow runtime: the form bean an
 * action forwards, Struts module selection, and finding the page flow class of a module.
 */
package org.apache.beehive.netui.pageflow.internal;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.beehive.netui.pageflow.PageFlowController;
import org.apache.beehive.netui.pageflow.PageFlowUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.util.ModuleUtils;

/**
 * Page flow internals that callers outside the runtime use.
 */
public class InternalUtils {
    private static final String FORWARDED_FORM_ATTR = InternalUtils.class.getName()
            + ".forwardedForm";
    private static final String CONTROLLER_CLASSES_ATTR = InternalUtils.class.getName()
            + ".controllerClasses";

    private InternalUtils() {
    }

    /**
     * The form bean forwarded with an action: put on the (scoped) request with
     * {@link #setForwardedFormBean}, by the caller that runs an action with a form or by an
     * action handing a form on.
     *
     * @param removeFromRequest whether to take it off the request
     * @return the form, or null
     */
    public static ActionForm getForwardedFormBean(ServletRequest request,
            boolean removeFromRequest) {
        Object form = request.getAttribute(FORWARDED_FORM_ATTR);
        if (removeFromRequest) {
            request.removeAttribute(FORWARDED_FORM_ATTR);
        }
        return form instanceof ActionForm ? (ActionForm) form : null;
    }

    /**
     * Puts the form bean forwarded with an action on the request; null takes it off.
     */
    public static void setForwardedFormBean(ServletRequest request, ActionForm form) {
        if (form == null) {
            request.removeAttribute(FORWARDED_FORM_ATTR);
        } else {
            request.setAttribute(FORWARDED_FORM_ATTR, form);
        }
    }

    /**
     * Makes the Struts module the request's current one, so Struts tags on its pages find the
     * module's configuration.
     *
     * @param modulePath the module prefix; "/" and "" mean the default module
     * @return the module's configuration, or null when Struts has not loaded that module
     */
    public static ModuleConfig selectModule(String modulePath, HttpServletRequest request,
            ServletContext servletContext) {
        String prefix = modulePath == null || modulePath.equals("/") ? "" : modulePath;
        ModuleUtils.getInstance().selectModule(prefix, request, servletContext);
        return ModuleUtils.getInstance().getModuleConfig(prefix, servletContext);
    }

    /**
     * The class name of the page flow of a module ("/flows/a" gives e.g. "flows.a.Controller"):
     * the class of the current page flow of the request's scope when it is of that module, else
     * the class a ".jpf" file in the module's web app directory names, else a public page flow
     * class in the module's package (web app classes or class path). Found names are remembered
     * per web app.
     *
     * @return the class name, or null when the module has no page flow
     */
    public static String getFlowControllerClassName(String modulePath, ServletRequest request,
            ServletContext servletContext) {
        String module = modulePath == null || modulePath.equals("/") ? "" : modulePath;
        if (request instanceof HttpServletRequest) {
            PageFlowController current =
                    PageFlowUtils.getCurrentPageFlow((HttpServletRequest) request, servletContext);
            if (current != null && current.getModulePath().equals(module)) {
                return current.getClass().getName();
            }
        }
        Map<String, String> known = knownControllerClasses(servletContext);
        String className = known.get(module);
        if (className == null) {
            className = findControllerClass(module, servletContext);
            if (className != null) {
                known.put(module, className);
            }
        }
        return className;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> knownControllerClasses(ServletContext servletContext) {
        synchronized (servletContext) {
            Object known = servletContext.getAttribute(CONTROLLER_CLASSES_ATTR);
            if (known instanceof Map) {
                return (Map<String, String>) known;
            }
            Map<String, String> map = new ConcurrentHashMap<String, String>();
            servletContext.setAttribute(CONTROLLER_CLASSES_ATTR, map);
            return map;
        }
    }

    private static String findControllerClass(String module, ServletContext servletContext) {
        Set<String> jpfs = servletContext.getResourcePaths(module + "/");
        if (jpfs != null) {
            for (String path : new TreeSet<String>(jpfs)) {
                if (path.endsWith(".jpf")) {
                    return PageFlowUtils.getPageFlowClassName(path);
                }
            }
        }
        if (module.length() == 0) {
            // classes without package are not searched
            return null;
        }
        String dir = module.substring(1) + "/";
        Set<String> simpleNames = new TreeSet<String>();
        Set<String> webappClasses = servletContext.getResourcePaths("/WEB-INF/classes/" + dir);
        if (webappClasses != null) {
            for (String path : webappClasses) {
                addClassName(simpleNames, path.substring(path.lastIndexOf('/') + 1));
            }
        }
        ClassLoader loader = classLoader();
        try {
            Enumeration<URL> urls = loader.getResources(dir);
            while (urls.hasMoreElements()) {
                listClasses(urls.nextElement(), dir, simpleNames);
            }
        } catch (IOException e) {
            servletContext.log("Could not list the classes of module " + module, e);
        }
        String pkg = dir.replace('/', '.');
        for (String simpleName : simpleNames) {
            try {
                Class<?> c = Class.forName(pkg + simpleName, false, loader);
                if (PageFlowController.class.isAssignableFrom(c)
                        && Modifier.isPublic(c.getModifiers())
                        && !Modifier.isAbstract(c.getModifiers())) {
                    return c.getName();
                }
            } catch (ClassNotFoundException | LinkageError e) {
                // not a loadable class: not a page flow
            }
        }
        return null;
    }

    private static void listClasses(URL url, String dir, Set<String> simpleNames)
            throws IOException {
        if ("file".equals(url.getProtocol())) {
            File[] files;
            try {
                files = new File(url.toURI()).listFiles();
            } catch (Exception e) {
                return;
            }
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        addClassName(simpleNames, file.getName());
                    }
                }
            }
        } else if ("jar".equals(url.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) url.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    if (name.startsWith(dir) && name.indexOf('/', dir.length()) < 0) {
                        addClassName(simpleNames, name.substring(dir.length()));
                    }
                }
            }
        }
    }

    /** Adds the class name of a top-level class file name ("MController.class"). */
    private static void addClassName(Set<String> simpleNames, String fileName) {
        if (fileName.endsWith(".class") && fileName.indexOf('$') < 0) {
            simpleNames.add(fileName.substring(0, fileName.length() - ".class".length()));
        }
    }

    private static ClassLoader classLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : InternalUtils.class.getClassLoader();
    }
}
