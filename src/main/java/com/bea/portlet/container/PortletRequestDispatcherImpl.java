/*
 * Lets a portlet include or forward to a servlet or JSP of its web app by wrapping the servlet
 * dispatcher in request and response adapters. During the include, the three standard
 * javax.portlet attributes are placed in the portlet request's own attribute map. Afterwards they
 * are restored to what they held before, so repeated or nested includes leave the request as they
 * found it.
 */
package com.bea.portlet.container;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletResponse;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;

/**
 * Includes a servlet or JSP of the web app into the portlet's response. The included resource
 * sees the portlet's parameters (after those of the dispatcher path's query string), the
 * portlet request's attributes including javax.portlet.request, javax.portlet.response and
 * javax.portlet.config, and writes into the portlet's markup.
 */
class PortletRequestDispatcherImpl implements PortletRequestDispatcher {

    private final RequestDispatcher dispatcher;
    private final String queryString;

    PortletRequestDispatcherImpl(RequestDispatcher dispatcher, String queryString) {
        this.dispatcher = dispatcher;
        this.queryString = queryString;
    }

    public void include(RenderRequest request, RenderResponse response) throws PortletException, IOException {
        // The casts select the general overload rather than this one, which avoids recursion.
        include((PortletRequest) request, (PortletResponse) response);
    }

    public void include(PortletRequest request, PortletResponse response) throws PortletException, IOException {
        // Only this container's own request and response types carry the attribute map, descriptor
        // and output that the adapters need.
        if (!(request instanceof PortletRequestImpl) || !(response instanceof PortletResponseImpl)) {
            throw new PortletException("not a request and response of this portlet container");
        }
        PortletRequestImpl portletRequest = (PortletRequestImpl) request;
        Map<String, Object> own = portletRequest.getOwnAttributes();
        Map<String, Object> saved = new HashMap<String, Object>();
        String[] names = {"javax.portlet.request", "javax.portlet.response", "javax.portlet.config"};
        Object[] values = {request, response, portletRequest.getDeployed().getConfig()};
        for (int i = 0; i < names.length; i++) {
            // put returns the previous value, or null when there was none; the finally block uses
            // it to restore the map.
            saved.put(names[i], own.put(names[i], values[i]));
        }
        try {
            dispatcher.include(new ServletRequestAdapter(portletRequest, queryString),
                new ServletResponseAdapter((PortletResponseImpl) response));
        } catch (ServletException e) {
            // A ServletException wraps what the servlet threw. Its root cause, when set, is what
            // the portlet sees inside the PortletException.
            Throwable cause = (e.getRootCause() != null) ? e.getRootCause() : e;
            throw new PortletException(cause);
        } finally {
            for (String name : names) {
                // A saved value of null means the name was absent, so it is removed rather than
                // set to null.
                if (saved.get(name) == null) {
                    own.remove(name);
                } else {
                    own.put(name, saved.get(name));
                }
            }
        }
    }

    /**
     * Clears what the portlet has written so far, then includes.
     */
    public void forward(PortletRequest request, PortletResponse response) throws PortletException, IOException {
        // Only a render response has markup to clear; for any other response, forward behaves like
        // include.
        if (response instanceof RenderResponseImpl) {
            ((RenderResponseImpl) response).resetBuffer();
        }
        include(request, response);
    }
}
