package com.bea.portlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A URL to a resource such as an image, a style sheet or a script. Set its path with
 * {@link #setPath}; the scheme, domain, port and template work as for any {@link GenericURL}.
 * <pre>
 * ResourceURL url = ResourceURL.createResourceURL(request, response);
 * url.setPath(request.getContextPath() + "/images/logo.gif");
 * String src = url.toString();
 * </pre>
 */
public class ResourceURL extends GenericURL {

    /** Creates a ResourceURL for the request. */
    public static ResourceURL createResourceURL(HttpServletRequest request, HttpServletResponse response) {
        // Each call gives a new URL object.
        return new ResourceURL(request, response);
    }

    /**
     * Protected: instances come from createResourceURL or a subclass.
     */
    protected ResourceURL(HttpServletRequest request, HttpServletResponse response) {
        super(request, response);
    }

    /**
     * A resource is served as it is, so the framework's request parameters
     * ({@link com.bea.netuix.util.FrameworkContext}) are not added to it.
     */
    @Override
    void updateURL() {
    }
}
