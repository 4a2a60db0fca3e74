package com.bea.portlet.prefs.spi;

import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.portlet.prefs.PortletCloneNotSupportedException;
import com.bea.portlet.prefs.Preference;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.portlet.PortletPreferences;
import javax.portlet.ReadOnlyException;
import javax.servlet.http.HttpServletRequest;

/**
 * The preferences of one portlet instance: the declared preferences, overridden by the values
 * stored for the instance. Changes are kept in this object until internalStore writes them to
 * the web application's preference store.
 */
public abstract class AbstractPortletPreferences implements PortletPreferences, Serializable {

    /** Messages of the exceptions these preferences throw. */
    protected static final TextFormatter formatter = new TextFormatter();

    /** Whose preferences these are. */
    protected PortletPreferencesId uniqueId;

    /** Declared preferences by name. */
    private final Map<String, Preference> defaults;

    /** Values set for this instance by name, stored or not yet stored. */
    private final Map<String, String[]> values;

    /**
     * May be null. It is told only when a store moves the preferences to a new id.
     */
    private IdChangeListener listener;

    /**
     * @param uniqueId whose preferences these are
     * @param defaultPreferences the declared preferences (Preference by name); may be null
     * @param storedPreferences the stored values (String[] by name); may be null
     * @param request the request the preferences were read for (not kept)
     */
    protected AbstractPortletPreferences(PortletPreferencesId uniqueId, Map defaultPreferences,
                                         Map storedPreferences, HttpServletRequest request) {
        this.uniqueId = uniqueId;
        // Copied into a HashMap, so the declared order is not kept. getNames lists declared names
        // in this map's order.
        this.defaults = (defaultPreferences == null)
            ? Collections.<String, Preference>emptyMap()
            : new HashMap<String, Preference>(defaultPreferences);
        // Keeps the stored names first, then names set later, in the order they were first set.
        this.values = new LinkedHashMap<String, String[]>();
        if (storedPreferences != null) {
            // The stored map must hold String names and String[] values; other types fail with
            // ClassCastException here.
            Map<String, String[]> stored = storedPreferences;
            for (Map.Entry<String, String[]> entry : stored.entrySet()) {
                // A null stored value is dropped, so the declared value applies. The array is
                // cloned so later changes to the stored map do not reach these preferences.
                if (entry.getValue() != null) {
                    values.put(entry.getKey(), entry.getValue().clone());
                }
            }
        }
    }

    /**
     * Sets the listener told when storing moves these preferences to another id.
     */
    public void setListener(IdChangeListener listener) {
        this.listener = listener;
    }

    public boolean isReadOnly(String key) {
        checkKey(key);
        Preference declared = defaults.get(key);
        // Only a declared, non-modifiable preference is read-only. Undeclared names can always be
        // set. A null key throws IllegalArgumentException.
        return declared != null && !declared.isModifiable();
    }

    public String getValue(String key, String def) {
        String[] current = currentValues(key);
        // def is also returned for an empty array or a null first value. After setValue(key,
        // null), getValue(key, def) gives def.
        if (current == null || current.length == 0 || current[0] == null) {
            return def;
        }
        return current[0];
    }

    public String[] getValues(String key, String[] def) {
        String[] current = currentValues(key);
        // def only when the name is neither set nor declared. An empty array comes back as an
        // empty array, not def. The clone keeps callers from changing stored or declared values.
        return (current == null) ? def : current.clone();
    }

    public void setValue(String key, String value) throws ReadOnlyException {
        checkModifiable(key);
        // A null value is kept as a one-element array holding null.
        values.put(key, new String[] {value});
    }

    public void setValues(String key, String[] newValues) throws ReadOnlyException {
        checkModifiable(key);
        // Null becomes an empty array, which hides the declared value instead of restoring it. Use
        // reset for that.
        values.put(key, (newValues == null) ? new String[0] : newValues.clone());
    }

    public Enumeration<String> getNames() {
        // Declared names first, then names set only for this instance, each name once.
        return Collections.enumeration(names());
    }

    public Map<String, String[]> getMap() {
        Map<String, String[]> map = new LinkedHashMap<String, String[]>();
        for (String name : names()) {
            // Never null for a name from names(), because declared and set values are never null.
            // Each array is cloned, so the unmodifiable map cannot be used to change values.
            map.put(name, currentValues(name).clone());
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * Drops the value set for the instance, so the declared value (if any) applies again.
     */
    public void reset(String key) throws ReadOnlyException {
        // The read-only check comes first, so a read-only name cannot be reset either.
        checkModifiable(key);
        // Resetting a name that is neither set nor declared does nothing.
        values.remove(key);
    }

    /**
     * Writes the values set for the instance to the web application's preference store. The
     * portlet needs an instance of its own, and customization must be enabled.
     *
     * @throws PortletCloneNotSupportedException when there is nowhere to keep the values
     * @throws IOException when the store fails
     */
    protected void internalStore() throws IOException {
        // Both checks run before anything is written, so a refused store leaves the store
        // untouched.
        if (uniqueId.getInstanceId() == PortletPreferencesId.NO_INSTANCE) {
            throw new PortletCloneNotSupportedException(formatter.noInstanceToStoreFor(uniqueId));
        }
        if (!AppDescriptor.getInstance().isCustomizationEnabled()) {
            throw new PortletCloneNotSupportedException(formatter.customizationDisabled(uniqueId));
        }
        PortletPreferencesId newId;
        try {
            // The whole map is passed, including values loaded from the store. An empty map after
            // resets makes DefaultPreferenceStore drop the instance's entry.
            newId = IPreferenceStore.Factory.getDefaultProvider()
                .storePreferences(uniqueId, values);
        } catch (PreferenceStoreException e) {
            // On failure the id stays as it was and the listener is not told.
            throw new IOException(formatter.storeFailed(uniqueId), e);
        }
        // A null or equal id means the values stayed where they were.
        if (newId != null && !newId.equals(uniqueId)) {
            PortletPreferencesId oldId = uniqueId;
            if (listener != null) {
                // The listener is told before uniqueId changes. If it throws, uniqueId keeps the
                // old id.
                listener.idChanged(oldId, newId);
            }
            uniqueId = newId;
        }
    }

    /** The value set for the instance, else the declared one, else null. */
    private String[] currentValues(String key) {
        checkKey(key);
        String[] current = values.get(key);
        if (current == null) {
            Preference declared = defaults.get(key);
            if (declared != null) {
                // The declared array itself, not a copy. getValues and getMap clone it, and
                // getValue only reads it.
                current = declared.getArrayValue();
            }
        }
        return current;
    }

    private Set<String> names() {
        Set<String> names = new LinkedHashSet<String>(defaults.keySet());
        names.addAll(values.keySet());
        return names;
    }

    private void checkModifiable(String key) throws ReadOnlyException {
        // isReadOnly also rejects a null key.
        if (isReadOnly(key)) {
            throw new ReadOnlyException(formatter.preferenceIsReadOnly(key));
        }
    }

    private static void checkKey(String key) {
        if (key == null) {
            throw new IllegalArgumentException(formatter.nullPreferenceName());
        }
    }

    /**
     * Builds the messages of the exceptions thrown about preferences.
     */
    protected static class TextFormatter implements Serializable {

        public String canNotStorePreferencesDuringRender() {
            return "Portlet preferences cannot be stored while the portlet renders;"
                + " store them while it handles a postback.";
        }

        public String preferenceIsReadOnly(String name) {
            return "Portlet preference " + name + " is read-only.";
        }

        public String nullPreferenceName() {
            return "A portlet preference name must not be null.";
        }

        public String noInstanceToStoreFor(PortletPreferencesId id) {
            return "Portlet preferences cannot be stored for " + id
                + ": the portlet has no instance id of its own.";
        }

        public String customizationDisabled(PortletPreferencesId id) {
            return "Portlet preferences cannot be stored for " + id
                + ": customization is disabled.";
        }

        public String storeFailed(PortletPreferencesId id) {
            return "Portlet preferences could not be stored for " + id + ".";
        }
    }
}
