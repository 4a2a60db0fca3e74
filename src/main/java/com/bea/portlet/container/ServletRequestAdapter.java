/*
 * Wraps the portal's HTTP request for a resource included by a portlet. The constructor builds the
 * parameter map once, so later changes to the portlet's parameters are not seen through this
 * wrapper. Attribute reads look in the portlet request's own attributes before the wrapped
 * request. Attribute writes and removals go only to the portlet request, leaving the HTTP request
 * untouched.
 */
package com.bea.portlet.container;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequestWrapper;

import com.bea.netuix.util.PortletParameters;

/**
 * The portal's HTTP request as a servlet or JSP included by a portlet sees it: parameters are
 * the dispatcher path's query string followed by the portlet's parameters; attributes are the
 * portlet request's first, then the HTTP request's.
 */
class ServletRequestAdapter extends HttpServletRequestWrapper {

    private final PortletRequestImpl portletRequest;
    /**
     * Insertion order keeps the query-string names first, then the names that only the portlet
     * has.
     */
    private final Map<String, String[]> parameters = new LinkedHashMap<String, String[]>();

    ServletRequestAdapter(PortletRequestImpl portletRequest, String queryString) {
        super(portletRequest.getHttpServletRequest());
        this.portletRequest = portletRequest;
        for (Map.Entry<String, List<String>> entry
            : PortletParameters.parseQueryString(queryString, "UTF-8", null).entrySet()) {
            List<String> values = entry.getValue();
            values.removeAll(Collections.singleton(null));
            parameters.put(entry.getKey(), values.toArray(new String[values.size()]));
        }
        for (Map.Entry<String, String[]> entry : portletRequest.getParameterMap().entrySet()) {
            // When a name appears in both sources, the query-string values come first: query "a=1"
            // with portlet a=[2,3] gives [1,2,3].
            String[] before = parameters.get(entry.getKey());
            if (before == null) {
                parameters.put(entry.getKey(), entry.getValue());
            } else {
                String[] both = new String[before.length + entry.getValue().length];
                System.arraycopy(before, 0, both, 0, before.length);
                System.arraycopy(entry.getValue(), 0, both, before.length, entry.getValue().length);
                parameters.put(entry.getKey(), both);
            }
        }
    }

    @Override
    public String getParameter(String name) {
        String[] values = parameters.get(name);
        // A name stored with an empty array returns null, the same as a name that is absent.
        return (values == null || values.length == 0) ? null : values[0];
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        return Collections.unmodifiableMap(parameters);
    }

    @Override
    public Enumeration<String> getParameterNames() {
        return Collections.enumeration(parameters.keySet());
    }

    @Override
    public String[] getParameterValues(String name) {
        String[] values = parameters.get(name);
        // A clone is returned so that callers cannot change the stored values.
        return (values == null) ? null : values.clone();
    }

    @Override
    public Object getAttribute(String name) {
        Map<String, Object> own = portletRequest.getOwnAttributes();
        // containsKey is used rather than a null check, so a portlet attribute stored with a null
        // value still hides an HTTP attribute of the same name and yields null.
        if (own.containsKey(name)) {
            return own.get(name);
        }
        return super.getAttribute(name);
    }

    @Override
    public Enumeration<String> getAttributeNames() {
        // The set removes duplicate names and lists the portlet's names first.
        Set<String> names = new LinkedHashSet<String>(portletRequest.getOwnAttributes().keySet());
        names.addAll(Collections.list(super.getAttributeNames()));
        return Collections.enumeration(names);
    }

    /**
     * Attributes set or removed by the included resource are the portlet request's.
     */
    @Override
    public void setAttribute(String name, Object value) {
        portletRequest.setAttribute(name, value);
    }

    @Override
    public void removeAttribute(String name) {
        portletRequest.removeAttribute(name);
    }

    /**
     * A render is a GET, whatever the portal's request was.
     */
    @Override
    public String getMethod() {
        // An action request reports the portal request's real method.
        return (portletRequest instanceof RenderRequestImpl) ? "GET" : super.getMethod();
    }
}
