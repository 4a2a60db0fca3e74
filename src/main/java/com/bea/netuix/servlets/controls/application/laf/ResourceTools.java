package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.controls.util.ConfigUtil;
import com.bea.netuix.servlets.controls.util.SearchPathHelper;
import com.bea.netuix.servlets.controls.util.SearchUtil;
import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.servlets.util.ConcurrentCache;
import com.bea.netuix.servlets.util.WebAppResourceLoader;
import com.bea.p13n.util.debug.Debug;
import com.bea.portlet.ResourceURL;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Internal convenience methods for accessing Look and Feel resources.
 */
public class ResourceTools {

    /**
     * The type of URL templates used in the processing of markup,
     * {@link #NONE} meaning no template is used.
     *
     */
    public static enum URLTemplateType {
        /** The "laf-resource" URL template type. */
        LAF_RESOURCE { String getKey() { return "laf-resource"; }},
        /** The "window-resource" URL template type. */
        WINDOW_RESOURCE { String getKey() { return "window-resource"; }},
        /** Special value meaning that no URL template is used. */
        NONE { String getKey() { return null; }};

        /**
         * Returns the key used to look up the URL template reference,
         * or <code>null</code> for {@link #NONE}.
         * No guarantee is made that the template exists.
         *
         * @see AppDescriptor
         */
        abstract String getKey();
    }

    private static final Debug DEBUG = Debug.getInstance(ResourceTools.class);

    /**
     * Shared by every caller of this class. Entries map a Key (qualified path plus search path
     * contents) to the resolved real path, so one relative path under two base paths is cached
     * twice.
     */
    private static ConcurrentCache pathCache = new ConcurrentCache(true);

    private ResourceTools() {
        // do not instantiate
    }

    /**
     * Resolves and retrieves a resource.
     * <p/>
     * Preferable to use resolveResourcePath(...) followed by getResource(...)
     * instead of this method.
     * <p/>
     * May only be used to fetch Look and Feel files, such as proprties files or CSS.
     * JSPs files must still be retrieved using the {@link ServletContext}.
     *
     *
     * @param resourcePath The resource's path.
     * @param basePath The resource's base path.
     * @param searchPath The resource's search path.
     * @param context The servlet context.
     * @param encoding The default character encoding of the resource (may be overridden in the resource
     *                 itself using character encoding declarations).
     * @param suppressLogMessage A flag to indicate whether a log message should be suppressed if the
     *                           resource is not found.
     * @return The resource, or <code>null</code> if not found.
     */
    static String getResource(final String resourcePath, final String basePath,
                              final String[] searchPath, final ServletContext context, final String encoding,
                              final boolean suppressLogMessage) throws IOException {
        String resource = null;
        String realPath = resolveResourcePath(resourcePath, basePath, searchPath, context, suppressLogMessage);

        if (realPath != null) {
            resource = getResource(realPath, context, encoding);
        }

        return resource;
    }

    /**
     * Retrieves a resource
     * <p/>
     * May only be used to fetch Look and Feel files, such as proprties files or CSS.
     * JSPs files must still be retrieved using the {@link ServletContext}.
     *
     *
     * @param resourcePath The resource's path.
     * @param basePath The resource's base path.
     * @param searchPath The resource's search path.
     * @param context The servlet context.
     * @param encoding The default character encoding of the resource in case it
     *        is not explicitly specified in the resource itself.
     * @return The resource, or <code>null</code> if not found.
     */
    public static String getResource(final String resourcePath, final String basePath,
                                     final String[] searchPath, final ServletContext context,
                                     final String encoding) throws IOException {
        String resource = null;
        String realPath = resolveResourcePath(resourcePath, basePath, searchPath, context);
        if (realPath != null) {
            resource = getResource(realPath, context, encoding);
        }
        return resource;
    }

    /**
     * Retrieves a resource
     * <p/>
     * May only be used to fetch Look and Feel files, such as proprties files or CSS.
     * JSPs files must still be retrieved using the {@link ServletContext}.
     *
     *
     * @param resourcePath The resource's path.
     * @param context The servlet context.
     * @param encoding The default character encoding of the resource in case it
     *        is not explicitly specified in the resource itself.
     * @return The resource, or <code>null</code> if not found.
     */
    static String getResource(final String resourcePath, final ServletContext context,
                              final String encoding) throws IOException {
        return WebAppResourceLoader.Factory.getInstance().getResource(resourcePath, context, encoding);
    }

    /**
     * Retrieves a resource and passes it into the provided
     * {@link com.bea.netuix.servlets.util.WebAppResourceLoader.StreamProcessor}.
     * <p/>
     * May only be used to fetch Look and Feel files, such as proprties files or CSS.
     * JSPs files must still be retrieved using the {@link ServletContext}.
     *
     *
     * @param resourcePath The resource's path.
     * @param basePath The resource's base path.
     * @param searchPath The resource's search path.
     * @param context The servlet context.
     * @param processor The processor the resource stream is passed to.
     * @param <T> The return type.
     * @return The processed resource, or <code>null</code> if not found.
     * @throws IOException
     */
    public static <T> T getResource(final String resourcePath, final String basePath,
                                    final String[] searchPath, final ServletContext context,
                                    final WebAppResourceLoader.StreamProcessor<T> processor)
            throws IOException {
        T resource = null;
        String realPath = resolveResourcePath(resourcePath, basePath, searchPath, context);
        if (realPath != null) {
            resource = WebAppResourceLoader.Factory.getInstance().getResource(realPath, context, processor);
        }
        return resource;
    }

    /**
     * Resolves a Look and Feel resource path (may also be used for resources in the Look and Feel
     * application -- using a null base path). Only usable for resources (such as CSS, properties
     * files, images) -- not for compilable JSPs.
     *
     *
     * @param resourcePath The intended resource path.
     * @param basePath The base directory path (if any) for the resource. For Look and Feel
     *    resources, this is the skeleton base path or theme path.
     * @param searchPath The search path for the resource. May be <code>null</code>.
     * @param context The servlet context.
     * @param suppressLogMessage A flag to indicate whether a log message should be suppressed if the
     *                           resource is not found.
     * @return The resolved resource path, or <code>null</code> if the intended path is
     *    <code>null</code> or empty or the resource was not found.
     */
    static String resolveResourcePath(final String resourcePath, final String basePath,
                                      final String[] searchPath, final ServletContext context,
                                      final boolean suppressLogMessage) {
        return resolvePath(resourcePath, basePath, searchPath, context, false,
                suppressLogMessage);
    }

    /**
     * Resolves a Look and Feel resource path (may also be used for resources in the Look and Feel
     * application -- using a null base path). Only usable for resources (such as CSS, properties
     * files, images) -- not for compilable JSPs.
     * <p/>
     * If a resource is not found, an error will be logged.
     *
     *
     * @param resourcePath The intended resource path.
     * @param basePath The base directory path (if any) for the resource. For Look and Feel
     *    resources, this is the skeleton base path or theme path.
     * @param searchPath The search path for the resource. May be <code>null</code>.
     * @param context The servlet context.
     * @return The resolved resource path, or <code>null</code> if the intended path is
     *    <code>null</code> or empty or the resource was not found.
     */
    public static String resolveResourcePath(final String resourcePath, final String basePath,
                                             final String[] searchPath, final ServletContext context) {
        return resolvePath(resourcePath, basePath, searchPath, context, false,
                false);
    }

    /**
     * Resolves a Look and Feel JSP resource path (may also be used for resources in the Look and Feel
     * application -- using a null base path).
     *
     *
     * @param jspPath The intended JSP path.
     * @param basePath The base directory path (if any) for the resource. For Look and Feel
     *    resources, this is the skeleton base path or theme path.
     * @param searchPath The search path for the resource. May be <code>null</code>.
     * @param context The servlet context.
     * @param suppressLogMessage A flag to indicate whether a log message should be suppressed if the
     *                           resource is not found.
     * @return The resolved JSP path, or <code>null</code> if the intended path is
     *    <code>null</code> or empty or the JSP was not found.
     */
    static String resolveJspPath(final String jspPath, final String basePath,
                                 final String[] searchPath, final ServletContext context,
                                 final boolean suppressLogMessage) {
        return resolvePath(jspPath, basePath, searchPath, context, true,
                suppressLogMessage);
    }

    /**
     * Resolves a Look and Feel JSP resource path (may also be used for resources in the Look and Feel
     * application -- using a null base path).
     * <p/>
     * If a resource is not found, an error will be logged.
     *
     *
     * @param jspPath The intended JSP path.
     * @param basePath The base directory path (if any) for the resource. For Look and Feel
     *    resources, this is the skeleton base path or theme path.
     * @param searchPath The search path for the resource. May be <code>null</code>.
     * @param context The servlet context.
     * @return The resolved JSP path, or <code>null</code> if the intended path is
     *    <code>null</code> or empty or the JSP was not found.
     */
    public static String resolveJspPath(final String jspPath, final String basePath,
                                        final String[] searchPath, final ServletContext context) {
        return resolvePath(jspPath, basePath, searchPath, context, true,
                false);
    }

    private static String resolvePath(final String resourcePath, final String basePath,
                                      final String[] searchPath, final ServletContext context,
                                      final boolean isJsp, final boolean suppressLogMessage) {
        // Checked only when assertions are enabled; otherwise a null context reaches the
        // generator.
        assert(context != null);

        String realPath = null;
        // A null or empty path skips lookup and logging and yields null.
        if (resourcePath != null && resourcePath.length() > 0) {
            String qualifiedPath = resourcePath;
            // Absolute paths ignore basePath; relative ones are joined onto it before they form
            // the cache key.
            if (!resourcePath.startsWith("/")) {
                qualifiedPath = ConfigUtil.combinePaths(basePath, resourcePath);
            }

            // The search path is compared by contents, so a fresh array with the same elements
            // hits the same entry.
            final Key key = new Key(qualifiedPath, searchPath);
            // A lookup with no generator only reads the cache; on a miss the second call below
            // computes the value.
            realPath = pathCache.get(key, null);
            if (realPath == null) {
                ConcurrentCache.Generator<String> generator;
                // An empty search path array is treated like null. With a search path, the
                // generator gets the unqualified resourcePath so each search path element can be
                // tried; without one it searches upward from qualifiedPath.
                if (searchPath != null && searchPath.length > 0) {
                    generator = new SearchUtilGenerator(resourcePath, searchPath, context, isJsp);
                }
                else {
                    generator = new SearchUtilGenerator(resourcePath,
                            qualifiedPath, context, isJsp);
                }
                realPath = pathCache.get(key, generator);
                // Logged only on this miss branch, and always with qualifiedPath, even when a
                // search path was used.
                if ((realPath == null) && !suppressLogMessage) {
                    NetUIxLoggerFactory.getLogger().lookAndFeelResourceNotFound(qualifiedPath);
                }
            }
        }

        if(DEBUG.ON) DEBUG.out("Path: " + ConfigUtil.combinePaths(basePath, resourcePath)
                + ", real path: " + realPath);

        return realPath;
    }

    /**
     * Get a path prefixed with the context path of the {@link HttpServletRequest}.
     *
     *
     * @param path the path to qualify
     * @param request the request from which to pull the context path
     * @return the given path qualified by the request context path
     */
    public static String getFullResourcePath(final String path, final HttpServletRequest request) {
        // Checked only when assertions are enabled; a null request fails at getContextPath.
        assert(request != null);

        String ret = path;
        String prefix = request.getContextPath();
        // A null path is returned as null. For the root context getContextPath returns "", so the
        // path is returned unchanged rather than prefixed.
        if (ret != null && prefix.length() > 0) { // if "/" get rid of "//"
            ret = ConfigUtil.combinePaths(prefix, ret);
        }
        return ret;
    }

    /**
     * Returns the fully qualified Look and Feel resource path. Relative paths
     * are qualified with the current skeleton path; paths starting with "/"
     * are returned unchanged.
     *
     * @param path the resource path
     * @param request the HTTP request
     * @return the fully qualified resource path
     */
    public static String getQualifiedResourcePath(final String path,
                                                  final HttpServletRequest request) {
        // path must not be null, or startsWith throws NullPointerException.
        String fixed = path;

        if (!fixed.startsWith("/")) {
            String basePath = LookAndFeel.getCurrentSkeletonPath(request);
            fixed = ConfigUtil.combinePaths(basePath, path);
        }

        return fixed;
    }

    /**
     * Returns a templated resource path for use in static HTML templates. If a URL
     * template reference with the given type is defined in the application's
     * descriptor, or the Look and Feel is running on a producer, a resource URL
     * is built for the path. If not, then the full resource path is returned.
     *
     *
     * @param path the fully qualified resource path
     * @param type the URL template type
     * @param request the HTTP request
     * @return the appropriate resource path
     */
    public static String getTemplatedResourcePath(final String path,
                                                  final URLTemplateType type,
                                                  final HttpServletRequest request) {
        // Checked only when assertions are enabled.
        assert(request != null);

        String fullPath;

        // NONE has a null key, so the descriptor is not consulted and templateValue stays null.
        String templateName = type.getKey();
        String templateValue = (templateName != null) ?
                AppDescriptor.getInstance().getLAFUrlTemplateRef(
                        templateName) : null;

        LookAndFeel laf = LookAndFeel.getLookAndFeel(request);
        // A resource URL is built only for a non-null path that has either a defined template or a
        // producer-side Look and Feel; otherwise the context-prefixed path is used.
        if ((path != null) &&
                ((templateValue != null) ||
                (ConfigurationTools.isRunningOnProducer(laf)))) {
            UIContext uiContext = UIContext.getFromRequest(request);
            ResourceURL url = ResourceURL.createResourceURL(request,
                    uiContext.getServletResponse());

            String urlPath = path;
            // A template takes precedence. The path is then set as given. Without a template on a
            // producer, the context path is prepended first.
            if (templateValue != null) {
                url.setTemplate(templateValue);
            } else if (ConfigurationTools.isRunningOnProducer(laf)) {
                urlPath = getFullResourcePath(path, request);
            }
            url.setPath(urlPath);

            fullPath = url.toString();
        } else {
            // A null path comes back as null here.
            fullPath = getFullResourcePath(path, request);
        }

        return fullPath;
    }

    //
    // Implementation classes
    //

    private static class SearchUtilGenerator implements ConcurrentCache.Generator<String> {
        private String path;
        private String qualifiedPath;
        private String[] searchPath;
        private ServletContext context;
        private boolean isJsp;

        /**
         * Search path form: qualifiedPath stays null.
         */
        SearchUtilGenerator(final String path,
                            final String[] searchPath, final ServletContext context,
                            final boolean isJsp) {
            this.path = path;
            this.searchPath = searchPath;
            this.context = context;
            this.isJsp = isJsp;
        }

        /**
         * Upward-search form: searchPath stays null, so generateValue falls through to
         * searchUpward.
         */
        SearchUtilGenerator(final String path, final String qualifiedPath,
                            final ServletContext context, final boolean isJsp) {
            this.path = path;
            this.qualifiedPath = qualifiedPath;
            this.context = context;
            this.isJsp = isJsp;
        }

        /**
         * Exactly one of searchPath and qualifiedPath is set, and the constructor used decides
         * which search runs.
         */
        public String generateValue() {
            String resolvedPath = null;
            // Checked first, so an absolute path is never searched even when a search path was
            // supplied.
            if (path.startsWith("/")) {
                // absolute paths are only checked for existence
                if (SearchPathHelper.resourceExists(path,
                        context, isJsp)) {
                    resolvedPath = path;
                }
            }
            else if (searchPath != null) {
                resolvedPath = SearchUtil.searchPaths(
                        path, searchPath, context, isJsp);
            } else {
                resolvedPath = SearchUtil.searchUpward(
                        qualifiedPath, context, isJsp);
            }
            return resolvedPath;
        }
    }

    /**
     * Cache key. equals and hashCode must stay consistent, since both are used by pathCache.
     */
    private static class Key {
        private String path;
        private String[] searchPath;

        public Key(final String path, final String[] searchPath) {
            this.path = path;
            this.searchPath = searchPath;
        }

        public boolean equals(final Object o) {
            if (this == o) { return true; }
            if (o == null || getClass() != o.getClass()) { return false; }

            final Key key = (Key)o;

            if (path != null ? !path.equals(key.path) : key.path != null)
                { return false; }
            if (!Arrays.equals(searchPath, key.searchPath)) { return false; }

            return true;
        }

        /**
         * A null path and a null search path give 0. An empty search array adds 1, the
         * deepHashCode of an empty array. Arrays.equals also keeps null and an empty array apart.
         */
        public int hashCode() {
            int h = 0;
            if (path != null) {
                h += 29*path.hashCode();
            }
            if (searchPath != null) {
                h += Arrays.deepHashCode(searchPath);
            }
            return h;
        }
    }
}
