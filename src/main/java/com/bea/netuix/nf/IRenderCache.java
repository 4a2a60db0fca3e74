package com.bea.netuix.nf;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Cache to cache render output.
 */
public interface IRenderCache {
    /**
     * Do not cache
     */
    public static final int CACHING_OFF = -2;

    /**
     * Cache without expiration.
     */
    public static final int CACHING_NO_EXPIRES = -1;

    /**
     * Setup the cache for the servlet.
     *
     * @param request  the HTTP request
     * @param response the HTTP response
     * @param servlet  the servlet
     */
    public void setup(HttpServletRequest request, HttpServletResponse response, ServletContext servlet);

    /**
     * Flush the cache for the control
     *
     * @param control the control to flush the cache for
     */
    public void flush(UIControl control);

    /**
     * Release of the cache for the servlet.
     */
    public void release();

    /**
     * Retrieve the cached content for this control. Depending on the implementation this may be one of several different objects.
     *
     * @param control the control to retrieve the cached content for
     * @return the cached content
     */
    public Object getCachedContent(UIControl control);

    /**
     * Set the cached content for this control.
     *
     * @param control  the control set the content for
     * @param content  the content for the control
     * @param expires  expiration time for the content
     * @param duration the duration for the content
     */
    public void setCachedContent(UIControl control, Object content, int expires, int duration);

    /**
     * This can be used to determine if the render cached is being used for a new user.
     * This can be useful if the application needs to known if cached render data is being
     * used for an anonymous user.
     * This should be called each time the render cache is about to be used so that
     * implementations do the least amount of work possible.
     */
    public void checkNewUser();
}
