package com.bea.portlet.adapter.scopedcontent;

/**
 * Nothing can run actions for a URI: no page flow or Struts module serves it.
 */
public class NoResolverException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String uri;

    public NoResolverException(String uri, Throwable cause) {
        // The URI is either a content URI or an action path, depending on which lookup failed.
        super("No page flow or module for " + uri, cause);
        this.uri = uri;
    }

    /** The URI nothing serves. */
    public String getUri() {
        return uri;
    }
}
