package com.bea.portlet.container;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.portlet.PortletPreferences;

import com.bea.netuix.servlets.controls.portlet.PortletPreferencesImpl;
import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.portlet.context.ContainerRequest;
import com.bea.portlet.prefs.Preference;
import com.bea.portlet.prefs.spi.PortletPreferencesId;
import com.bea.portlet.prefs.spi.PreferencePersistenceDelegate;
import com.bea.portlet.prefs.spi.PreferenceStoreException;

/**
 * Builds a Java portlet's preferences: those declared in portlet.xml, overridden by the values
 * stored for the window's portlet instance (identified as the portal's other portlets are, by
 * instance id, web app, portal and desktop).
 */
final class ContainerPreferences {

    private static final Logger LOG = Logger.getLogger("com.bea.portlet.container");

    private ContainerPreferences() {
    }

    /**
     * @param readOnly true while rendering: store() then fails
     */
    static PortletPreferences getPreferences(final ContainerRequest request, PortletDescriptor descriptor,
        boolean readOnly) {
        Map<String, Preference> defaults = getDefaults(descriptor);
        PortletPreferencesId id = new PortletPreferencesId(request.getInstanceId(),
            request.getIdParam("WEBAPP_NAME"), request.getIdParam("PORTAL_PATH"),
            request.getIdParam("DESKTOP_PATH"));
        id.setDefinitionLabel(descriptor.name);
        id.setInstanceLabel(request.getPortletInstanceKey());

        // Stored values are looked up per instance only when the application enables customization
        // and the window has an instance id.
        boolean customizationEnabled = AppDescriptor.getInstance().isCustomizationEnabled()
            && id.getInstanceId() != PortletPreferencesId.NO_INSTANCE;
        Map<String, String[]> stored;
        try {
            stored = PreferencePersistenceDelegate.Factory.getInstance(customizationEnabled)
                .getPreferences(id, request.getHttpServletRequest(), defaults);
        } catch (PreferenceStoreException e) {
            LOG.log(Level.WARNING, "stored preferences of " + id + " could not be read", e);
            // A failing store is logged and the portlet gets only the declared defaults, so the
            // request does not fail.
            stored = new HashMap<String, String[]>();
        }
        PortletPreferencesImpl preferences = new PortletPreferencesImpl(id, defaults, stored, readOnly,
            request.getHttpServletRequest());
        // Storing may give the instance a new id; the portal learns it from the action response.
        preferences.setListener((oldId, newId) -> request.setInstanceId(newId.getInstanceId()));
        return preferences;
    }

    private static Map<String, Preference> getDefaults(PortletDescriptor descriptor) {
        Map<String, Preference> defaults = new LinkedHashMap<String, Preference>();
        for (PortletDescriptor.PreferenceDefault pref : descriptor.preferences) {
            // A preference is modifiable unless declared read-only, and it is multi-valued when
            // more than one value is declared.
            Preference preference = Preference.createPreference(pref.name, null, null, !pref.readOnly,
                pref.values.size() > 1);
            // A preference declared without values gets an empty array.
            preference.setArrayValue(pref.values.toArray(new String[pref.values.size()]));
            defaults.put(pref.name, preference);
        }
        return defaults;
    }
}
