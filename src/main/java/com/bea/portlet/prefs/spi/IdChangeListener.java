package com.bea.portlet.prefs.spi;

/**
 * Told when storing preferences moved them to another id (the store kept them for a new
 * portlet instance).
 */
public interface IdChangeListener {

    /**
     * Called after the store succeeded and before the preferences take newId. The two ids are
     * never equal.
     */
    void idChanged(PortletPreferencesId oldId, PortletPreferencesId newId);
}
