package com.bea.portlet.adapter.scopedcontent;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What running scoped content gave: the page to show (or the redirect to send), the headers
 * its response set and, for Struts content, the module it ended in.
 */
public class ResponseState {
    private String currentContentUri;
    private boolean redirect;
    /**
     * Insertion order keeps header names in the order first set. The getter returns this live map,
     * not a copy.
     */
    private final Map<String, List<Object>> responseHeaders =
            new LinkedHashMap<String, List<Object>>();
    private String updatedModule;

    /**
     * The web app path of the page to show; with {@link #isRedirect()} the location to
     * redirect to.
     */
    public String getCurrentContentUri() {
        return currentContentUri;
    }

    public void setCurrentContentUri(String currentContentUri) {
        this.currentContentUri = currentContentUri;
    }

    /** Whether the content asked for a redirect instead of a page. */
    public boolean isRedirect() {
        return redirect;
    }

    public void setRedirect(boolean redirect) {
        this.redirect = redirect;
    }

    /**
     * The headers set, name to values (String, Integer, Date or Cookie), to copy to the portal's
     * response.
     */
    public Map<String, List<Object>> getResponseHeaders() {
        return responseHeaders;
    }

    /** Adds what a scoped response recorded. */
    @SuppressWarnings("unchecked")
    public void addResponseHeaders(Map headers) {
        // Null means the scoped response recorded nothing.
        if (headers == null) {
            return;
        }
        for (Object entry : headers.entrySet()) {
            // This assumes String keys with List values; a map of another shape fails with
            // ClassCastException.
            Map.Entry<String, List<Object>> e = (Map.Entry<String, List<Object>>) entry;
            List<Object> values = responseHeaders.get(e.getKey());
            if (values == null) {
                values = new java.util.ArrayList<Object>();
                responseHeaders.put(e.getKey(), values);
            }
            // Values are appended, so a header recorded by two calls keeps both, in order.
            values.addAll(e.getValue());
        }
    }

    /** The Struts module the content is in after the call ("/" for the default one). */
    public String getUpdatedModule() {
        return updatedModule;
    }

    public void setUpdatedModule(String updatedModule) {
        this.updatedModule = updatedModule;
    }
}
