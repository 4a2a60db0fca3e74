package com.bea.netuix.util;

/**
 * Knows the file extensions of portal files.
 */
public class PortalExtensions {
    public static final String PORTAL_EXTENSION = ".portal";
    public static final String PORTLET_EXTENSION = ".portlet";
    public static final String PORTAL_INCLUDE_EXTENSION = ".pinc";

    private PortalExtensions() {
    }

    /** @return true for a .portal, .portlet or .pinc uri */
    public static boolean uriHasPortalExtension(String uri) {
        // The suffix match is case-sensitive, so "x.PORTAL" does not count. A null uri gives false
        // rather than an exception.
        return uri != null && (uri.endsWith(PORTAL_EXTENSION) || uri.endsWith(PORTLET_EXTENSION)
            || uri.endsWith(PORTAL_INCLUDE_EXTENSION));
    }

    /** @return true for a .portlet uri */
    public static boolean uriHasPortletExtension(String uri) {
        // Follows the same rules, for .portlet only.
        return uri != null && uri.endsWith(PORTLET_EXTENSION);
    }
}
