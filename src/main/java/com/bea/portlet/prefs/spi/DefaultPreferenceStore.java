package com.bea.portlet.prefs.spi;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps stored preference values in memory, per web application, portal, desktop and portlet
 * instance, for as long as the web application runs.
 */
public class DefaultPreferenceStore implements IPreferenceStore {

    /**
     * A ConcurrentHashMap, so requests for different instances can read and store at the same
     * time. The id must not be null.
     */
    private final Map<PortletPreferencesId, Map<String, String[]>> preferences =
        new ConcurrentHashMap<PortletPreferencesId, Map<String, String[]>>();

    public Map<String, String[]> getPreferences(PortletPreferencesId id) {
        Map<String, String[]> stored = preferences.get(id);
        // A fresh copy every time, so callers may remove entries, as StoredPreferences does.
        return (stored == null) ? new HashMap<String, String[]>() : copy(stored);
    }

    /**
     * Keeps a copy of the values under the id given, which is returned.
     */
    public PortletPreferencesId storePreferences(PortletPreferencesId id,
                                                 Map<String, String[]> values) {
        // An empty map drops the entry. getPreferences returns an empty map either way.
        if (values.isEmpty()) {
            preferences.remove(id);
        } else {
            preferences.put(id, copy(values));
        }
        // Always the same id, so with this store AbstractPortletPreferences never reports an id
        // change.
        return id;
    }

    private static Map<String, String[]> copy(Map<String, String[]> values) {
        Map<String, String[]> copy = new HashMap<String, String[]>(values.size());
        for (Map.Entry<String, String[]> entry : values.entrySet()) {
            // Every value must be non-null, or clone throws NullPointerException.
            copy.put(entry.getKey(), entry.getValue().clone());
        }
        return copy;
    }
}
