package com.bea.portlet.prefs;

/**
 * The preferences of one portlet instance, as the portal's contexts hand them out.
 */
public interface PortletPreferences extends javax.portlet.PortletPreferences {
}
