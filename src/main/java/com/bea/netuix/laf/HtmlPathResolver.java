package com.bea.netuix.laf;

import com.bea.netuix.servlets.controls.application.laf.RenderDependenciesPaths;
import com.bea.netuix.servlets.controls.application.laf.ResourceTools;
import com.bea.netuix.servlets.controls.application.laf.ResourceTools.URLTemplateType;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Resolves link, script and style paths of one look and feel side (skin or skeleton) for the
 * current request. A path is looked up under the side's base path along the search path of its
 * kind, and a found path is templated as a look and feel resource, as the window render
 * dependencies paths do. A path that is not found is returned as given.
 */
public class HtmlPathResolver {

    private final RenderDependenciesPaths paths;
    private final ServletContext servletContext;
    private final HttpServletRequest request;

    /**
     * @param paths the render dependencies paths of the side; null resolves nothing
     * @param servletContext the servlet context the resources live in
     * @param request the current request
     */
    HtmlPathResolver(RenderDependenciesPaths paths, ServletContext servletContext,
                     HttpServletRequest request) {
        this.paths = paths;
        this.servletContext = servletContext;
        this.request = request;
    }

    /**
     * @param uri the path of a link resource
     * @return the client path of the resource, or uri when it is not found
     */
    public String resolveLinkPath(String uri) {
        // Null paths give a null search path here, and resolve then skips the lookup, so uri is
        // returned unchanged.
        return resolve(uri, paths == null ? null : paths.getLinksSearchPath());
    }

    /**
     * @param uri the path of a script resource
     * @return the client path of the resource, or uri when it is not found
     */
    public String resolveScriptPath(String uri) {
        return resolve(uri, paths == null ? null : paths.getScriptsSearchPath());
    }

    /**
     * @param uri the path of a style resource
     * @return the client path of the resource, or uri when it is not found
     */
    public String resolveStylePath(String uri) {
        return resolve(uri, paths == null ? null : paths.getStylesSearchPath());
    }

    private String resolve(String uri, String[] searchPath) {
        String resolvedPath = null;
        if (paths != null) {
            // A null result means the uri was not found under the base path along the search path.
            resolvedPath = ResourceTools.resolveResourcePath(uri, paths.getBasePath(), searchPath,
                    servletContext);
        }
        if (resolvedPath != null) {
            // Only found paths are templated; a uri that was not found is returned exactly as
            // passed.
            resolvedPath = ResourceTools.getTemplatedResourcePath(resolvedPath,
                    URLTemplateType.LAF_RESOURCE, request);
        } else {
            resolvedPath = uri;
        }
        return resolvedPath;
    }
}
