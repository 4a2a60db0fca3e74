/*
 * Builds the set of request headers that are passed through by copying each header name from the
 * incoming servlet request, with all of its values in their original order, into a ResourceHeaders
 * container. Names listed in the static skip set are left out. The check lowercases each incoming
 * name before looking it up, so the filter works whatever case the client uses.
 */
package com.bea.wsrp.consumer.resource;

import com.bea.p13n.util.debug.Debug;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class DefaultResourceHeaderFilter implements ResourceHeaderFilter
{
    private static final Debug debug =
            Debug.getInstance(DefaultResourceHeaderFilter.class);

    /**
     * Holds lowercase header names only, because each incoming name is lowercased before the
     * lookup; for example "Content-Length" becomes "content-length" and is skipped.
     */
    private static final HashSet<String> requestHeadersToSkip = new HashSet();

    static
    {
        requestHeadersToSkip.add("get");
        requestHeadersToSkip.add("post");
        requestHeadersToSkip.add("host");
        requestHeadersToSkip.add("cookie");
        requestHeadersToSkip.add("expect");
        requestHeadersToSkip.add("transfer-encoding");
        requestHeadersToSkip.add("content-length");
    }

    public DefaultResourceHeaderFilter()
    {
    }

    public ResourceHeaders getPassThroughHeaders(HttpServletRequest request,
                                                 ServletContext context,
                                                 String url)
    {
        ResourceHeaders passThroughHeaders = new ResourceHeaders();
        Enumeration headerNames = request.getHeaderNames();
        while (headerNames.hasMoreElements())
        {
            String name = (String) headerNames.nextElement();
            if (requestHeadersToSkip.contains(name.toLowerCase())) continue;

            List passThroughValues = new LinkedList();
            Enumeration values = request.getHeaders(name);
            while (values.hasMoreElements())
            {
                String value = (String) values.nextElement();
                debug.out("[Sending] " + name + ": " + value);
                passThroughValues.add(value);
            }
            // A header whose value enumeration is empty produces an empty list, and that header is
            // left out of the result.
            if (passThroughValues.size() > 0)
            {
                passThroughHeaders.addHeader(name, passThroughValues);
            }
        }
        return passThroughHeaders;
    }
}
