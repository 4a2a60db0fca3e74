package com.bea.portlet.prefs.spi;

import java.util.Map;

/**
 * Keeps the stored preference values of portlet instances. The web application names its store
 * class in netuix-config (preferences SPI class); DefaultPreferenceStore is used otherwise.
 */
public interface IPreferenceStore {

    /**
     * Returns the values stored for the id, by preference name; empty when none are stored.
     * The caller may change the returned map.
     */
    Map<String, String[]> getPreferences(PortletPreferencesId id) throws PreferenceStoreException;

    /**
     * Replaces the values stored for the id with the given ones.
     *
     * @return the id the values are now kept under; another id than the one given means the
     *         store moved them to another portlet instance
     */
    PortletPreferencesId storePreferences(PortletPreferencesId id, Map<String, String[]> values)
        throws PreferenceStoreException;

    /**
     * Holds the web application's store.
     */
    final class Factory {

        /**
         * Read and written only under the class lock of both synchronized methods.
         */
        private static IPreferenceStore provider;

        private Factory() {
        }

        /**
         * Makes an instance of the class (an IPreferenceStore with a public no-argument
         * constructor) the store. Registering the class of the current store again keeps the
         * current store and its values.
         */
        public static synchronized void registerDefaultProvider(Class providerClass)
            throws PreferenceStoreException {
            // Checked before instantiating, so a wrong class gives PreferenceStoreException rather
            // than ClassCastException. A null class throws NullPointerException.
            if (!IPreferenceStore.class.isAssignableFrom(providerClass)) {
                throw new PreferenceStoreException(providerClass.getName()
                    + " does not implement " + IPreferenceStore.class.getName());
            }
            // Only the exact same class keeps the store. A subclass or another class replaces it,
            // and values kept by the old store are no longer read.
            if (provider != null && provider.getClass() == providerClass) {
                return;
            }
            try {
                // Needs a public no-argument constructor. If creating it fails, the current store
                // stays.
                provider = (IPreferenceStore) providerClass.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new PreferenceStoreException("Cannot create preference store "
                    + providerClass.getName(), e);
            }
        }

        /**
         * Returns the registered store, or a DefaultPreferenceStore when none was registered.
         */
        public static synchronized IPreferenceStore getDefaultProvider() {
            // Created on first use. A later registerDefaultProvider call with another class
            // replaces it.
            if (provider == null) {
                provider = new DefaultPreferenceStore();
            }
            return provider;
        }
    }
}
