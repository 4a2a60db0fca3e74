package com.bea.wsrp.util;

/**
 * Converts between the portal's mode and window state names ("view", "maximized") and the WSRP
 * names ("wsrp:view", "wsrp:maximized").
 */
public final class WsrpConstantUtils {
    private static final String WSRP_PREFIX = "wsrp:";

    private static final String[] WSRP_MODES = {"view", "edit", "help", "preview"};

    private static final String[] WSRP_WINDOW_STATES = {"normal", "minimized", "maximized", "solo"};

    private WsrpConstantUtils() {
    }

    /**
     * "view" gives "wsrp:view"; a custom mode keeps its name, and a name that already has the
     * prefix is returned unchanged. Null gives null.
     */
    public static String getNamespacedModeName(String mode) {
        return namespaceName(mode, WSRP_MODES);
    }

    /**
     * "maximized" gives "wsrp:maximized"; a custom window state keeps its name. Null gives null.
     */
    public static String getNamespacedWindowStateName(String windowState) {
        return namespaceName(windowState, WSRP_WINDOW_STATES);
    }

    /**
     * Removes the prefix from the front of the name, e.g. ("wsrp:edit", "wsrp:") gives "edit". A
     * name without the prefix, or a null name or prefix, is returned unchanged.
     */
    public static String denamespaceName(String name, String prefix) {
        if (name == null || prefix == null || !name.startsWith(prefix)) {
            return name;
        }
        return name.substring(prefix.length());
    }

    private static String namespaceName(String name, String[] standardNames) {
        if (name == null || name.startsWith(WSRP_PREFIX)) {
            return name;
        }
        for (String standardName : standardNames) {
            if (standardName.equals(name)) {
                return WSRP_PREFIX + name;
            }
        }
        return name;
    }
}
