package com.bea.portlet.container;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;

/**
 * One &lt;portlet&gt; entry of WEB-INF/portlet.xml.
 */
class PortletDescriptor {

    /**
     * A &lt;preference&gt; of &lt;portlet-preferences&gt;.
     */
    static class PreferenceDefault {
        /**
         * Name and values of one preference default. A read-only preference cannot be changed by
         * the portlet.
         */
        final String name;
        final List<String> values;
        final boolean readOnly;

        PreferenceDefault(String name, List<String> values, boolean readOnly) {
            this.name = name;
            this.values = values;
            this.readOnly = readOnly;
        }
    }

    String name;
    String className;
    /**
     * LinkedHashMap keeps the portlet.xml order for getInitParameterNames. A repeated name keeps
     * its first position and its last value.
     */
    final Map<String, String> initParams = new LinkedHashMap<String, String>();
    /** Seconds; -1 for ever, 0 (the default) no caching. */
    int expirationCache;
    /** Lower-case mime type to the modes declared for it. */
    final Map<String, List<PortletMode>> modes = new LinkedHashMap<String, List<PortletMode>>();
    /** Lower-case mime type to the window states declared for it. */
    final Map<String, List<WindowState>> states = new LinkedHashMap<String, List<WindowState>>();
    /**
     * In portlet.xml order; empty when none is declared.
     */
    final List<Locale> supportedLocales = new ArrayList<Locale>();
    /**
     * The base name for ResourceBundle.getBundle. When null, only title, shortTitle and keywords
     * are served.
     */
    String resourceBundle;
    String title;
    String shortTitle;
    String keywords;
    final List<PreferenceDefault> preferences = new ArrayList<PreferenceDefault>();
}
