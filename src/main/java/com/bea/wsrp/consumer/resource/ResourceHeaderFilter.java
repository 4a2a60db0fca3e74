package com.bea.wsrp.consumer.resource;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Interface for the content header filter used by the
 * ResourceProxyServlet.  This provides an extension point for
 * applications to define or enhance the logic used for controlling
 * which content headers are allowed to be passed through.
 */
public interface ResourceHeaderFilter
{
    /**
     * Returns a ResourceHeaders object used to store the headers
     *
     * @param request The HttpServletRequest.
     * @return ResourceHeaders object used to store the headers
     */
    public ResourceHeaders getPassThroughHeaders(HttpServletRequest request,
                                                 ServletContext context,
                                                 String url);
}
