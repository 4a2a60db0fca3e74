package com.bea.portlet.prefs;

import java.io.IOException;

/**
 * Thrown by store() when the preferences cannot be stored for this portlet: during render, or
 * when the portlet has no instance of its own to keep them for.
 */
public class PortletCloneNotSupportedException extends IOException {

    /**
     * An IOException, so callers of store() handle it together with other store failures.
     */
    public PortletCloneNotSupportedException(String message) {
        super(message);
    }
}
