package com.bea.wsrp.consumer.resource;

/**
 * Interface for the resource connection filter used by the
 * ResourceProxyServlet.  This provides an extension point for
 * applications to define or enhance the logic used for controlling
 * which URLs are allowed to be connected to.
 *
 */
public interface ResourceConnectionFilter
{
    /**
     * Returns true if the given URL is allowed to be connected to.
     *
     * @param url The URL to test.
     * @return A boolean indicating whether or not the URL is allowed
     *         to be connected to.
     */
    public boolean allowedURL(String url);
}
