package com.bea.portlet.prefs.spi;

import com.bea.portlet.prefs.Preference;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads the stored preference values of a portlet instance.
 */
public abstract class PreferencePersistenceDelegate {

    /**
     * Returns the stored values for the id, by preference name. The caller may change the map.
     *
     * @param id the portlet instance
     * @param request the current request
     * @param defaults the portlet's declared preferences, by name
     */
    public abstract Map<String, String[]> getPreferences(PortletPreferencesId id,
                                                         HttpServletRequest request,
                                                         Map<String, Preference> defaults)
        throws PreferenceStoreException;

    /**
     * Hands out the delegates.
     */
    public static final class Factory {

        /**
         * Both delegates keep no state, so one instance of each is shared.
         */
        private static final PreferencePersistenceDelegate STORED = new StoredPreferences();
        private static final PreferencePersistenceDelegate NONE = new NoStoredPreferences();

        private Factory() {
        }

        /**
         * With customization enabled, the delegate reads the web application's preference
         * store; without it, no values are stored and only the declared ones apply.
         */
        public static PreferencePersistenceDelegate getInstance(boolean customizationEnabled) {
            return customizationEnabled ? STORED : NONE;
        }
    }

    /**
     * Reads IPreferenceStore's default provider. A stored value of a preference that is declared
     * read-only is left out, so the declared value holds.
     */
    private static class StoredPreferences extends PreferencePersistenceDelegate {
        @Override
        public Map<String, String[]> getPreferences(PortletPreferencesId id,
                                                    HttpServletRequest request,
                                                    Map<String, Preference> defaults)
            throws PreferenceStoreException {
            // The interface lets the caller change this map, so entries can be removed from it
            // directly.
            Map<String, String[]> stored =
                IPreferenceStore.Factory.getDefaultProvider().getPreferences(id);
            // With null defaults every stored value is returned.
            if (defaults != null) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // looping.
                Iterator<String> names = stored.keySet().iterator();
                while (names.hasNext()) {
                    Preference declared = defaults.get(names.next());
                    // Only declared, read-only names are dropped. Stored values of undeclared
                    // names stay.
                    if (declared != null && !declared.isModifiable()) {
                        names.remove();
                    }
                }
            }
            return stored;
        }
    }

    /**
     * Has no stored values.
     */
    private static class NoStoredPreferences extends PreferencePersistenceDelegate {
        @Override
        public Map<String, String[]> getPreferences(PortletPreferencesId id,
                                                    HttpServletRequest request,
                                                    Map<String, Preference> defaults) {
            // A new, changeable map every call, because callers may change what they get back.
            return new HashMap<String, String[]>();
        }
    }
}
