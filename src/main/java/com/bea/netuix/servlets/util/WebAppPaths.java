package com.bea.netuix.servlets.util;

import javax.servlet.ServletContext;

/**
 * An index of the files and directories of one web application, used to answer existence
 * checks without asking the container each time. Outside production mode it is brought up to
 * date with {@link #ensureReloaded}.
 */
public interface WebAppPaths {

    /**
     * Reloads the index if files were added or removed since it was last loaded. Checks run at
     * most once per reload-check interval of the web app services.
     */
    public void ensureReloaded();

    /**
     * @param path a directory path within the web app, e.g. "/framework/skins/default/"; the
     *             leading and trailing slashes are optional
     * @return true if the web app has that directory
     */
    public boolean directoryExists(String path);

    /**
     * @param path a file path within the web app, e.g. "/framework/skins/default/skin.xml"
     * @return true if the web app has that file
     */
    public boolean resourceExists(String path);

    /**
     * @return the time (milliseconds since the epoch) the index was last loaded
     */
    public long getLastReloaded();

    /**
     * Hands out the one index of each web application, kept as a context attribute.
     */
    public static class Factory {
        /**
         * The context attribute name for the index. The interface name keeps it apart from the
         * application's attributes.
         */
        private static final String CONTEXT_KEY = WebAppPaths.class.getName();

        private Factory() {
        }

        /**
         * Returns the context's index, loading it on the first call.
         */
        public static WebAppPaths getInstance(ServletContext context) {
            // Once the index exists, it is returned without locking.
            WebAppPaths paths = (WebAppPaths) context.getAttribute(CONTEXT_KEY);
            if (paths == null) {
                // One lock serves all contexts. The attribute is read again inside it, so two
                // threads missing together build only one index.
                synchronized (Factory.class) {
                    paths = (WebAppPaths) context.getAttribute(CONTEXT_KEY);
                    if (paths == null) {
                        paths = new LoadAllWebAppPaths(context);
                        // Stored only after the constructor has fully loaded the index.
                        context.setAttribute(CONTEXT_KEY, paths);
                    }
                }
            }
            return paths;
        }
    }
}
