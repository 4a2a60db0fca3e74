package com.bea.portlet.context;

import java.util.List;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;

/**
 * Builds the URLs a Java portlet writes into its markup and maps its parameter names to and from
 * the names the portal puts into URLs. The portal control hands one to the container with each
 * request.
 */
public interface UrlRewriter {

    /**
     * @return the namespace of the portlet window (its instance label)
     */
    String getNamespace();

    /**
     * @return the name as it appears in portal URLs; null stays null
     */
    String encodeNamespace(String key);

    /**
     * @return the portlet's own name for a name taken from a portal URL; a name without this
     *         window's namespace comes back unchanged
     */
    String decodeNamespace(String key);

    /**
     * @param params parameter names to their values; each value list is written as repeated
     *        parameters
     * @param windowState the state the URL asks for, or null to keep the current one
     * @param portletMode the mode the URL asks for, or null to keep the current one
     */
    String rewriteActionUrl(boolean isSecure, Map<String, List<String>> params, WindowState windowState,
        PortletMode portletMode);

    /**
     * Same as {@link #rewriteActionUrl} for a render URL.
     */
    String rewriteRenderUrl(boolean isSecure, Map<String, List<String>> params, WindowState windowState,
        PortletMode portletMode);

    /**
     * @param path an absolute http(s) URL, returned unchanged, or a web-app path starting with "/"
     * @return a URL for a resource of the web app (images, style sheets, ...)
     */
    String rewriteUrl(String path);
}
