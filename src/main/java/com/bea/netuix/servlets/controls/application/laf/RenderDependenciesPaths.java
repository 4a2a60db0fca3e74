package com.bea.netuix.servlets.controls.application.laf;

/**
 * A collection of search paths for a given component that is being rendered.
 * @exclude
 */
public class RenderDependenciesPaths {

    /**
     * The search paths stay null until their setters are called.
     */
    RenderDependenciesPaths(final String basePath) {
        this.basePath = basePath;
    }

    /**
     * Returns the base path that was used to resolve these URI paths.
     *
     * @return the base path.
     */
    public String getBasePath() {
        return basePath;
    }

    /**
     * Returns a prioritized listing of URI paths that are searched for a component to locate
     * the file containing the <link> definitions for the component.
     *
     * @return A list of paths that will be searched for external link URIs.
     */
    public String[] getLinksSearchPath() {
        // The stored array itself is returned, so changes made by a caller alter this object's
        // search path.
        return linksSearchPath;
    }

    /**
     * Used to set search path for links.
     *
     * @param links Search path for links
     */
    void setLinksSearchPath(final String[] links) {
        // The array is kept by reference, not copied; null clears the path.
        linksSearchPath = links;
    }

    /**
     * Returns a prioritized listing of URI paths that are searched for a component to locate
     * the file containing the <script> definitions for the component.
     *
     * @return A list of paths that will be searched for external script URIs.
     */
    public String[] getScriptsSearchPath() {
        return scriptsSearchPath;
    }

    /**
     * Used to set search path for scripts.
     *
     * @param scripts search path for scripts
     */
    void setScriptsSearchPath(final String[] scripts) {
        scriptsSearchPath = scripts;
    }

    /**
     * Returns a prioritized listing of URI paths that are searched for a component to locate
     * the file containing the <style> definitions for the component.
     *
     * @return A list of paths that will be searched for external style URIs.
     */
    public String[] getStylesSearchPath() {
        return stylesSearchPath;
    }

    /**
     * Used to set search path for styles.
     *
     * @param styles search path for styles
     */
    void setStylesSearchPath(final String[] styles) {
        stylesSearchPath = styles;
    }

    private String[] linksSearchPath;
    private String[] scriptsSearchPath;
    private String[] stylesSearchPath;
    private String basePath;
}
