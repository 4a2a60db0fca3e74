/*
 * Stand-in for the personalization layer's user profile, which no registry serves.
 * A profile belongs to one user name and holds property values grouped in property sets.
 * Profiles are kept in memory for the life of the web application, one per user name
 * (see getProfile); nothing is written to a database, but values go in and come out as
 * copies, as they would from a stored profile.
 */
package com.bea.p13n.usermgmt.profile;

import com.bea.p13n.property.EntityPropertyCache;
import com.bea.p13n.usermgmt.profile.internal.PropertyMapKeyImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProfileWrapper implements Serializable {

    /** All profiles of this web application, by user name. */
    private static final Map<String, ProfileWrapper> PROFILES =
        new ConcurrentHashMap<String, ProfileWrapper>();

    private final String username;

    /** Property values by property set name, then by property name. */
    private final Map<String, Map<String, Object>> propertySets =
        new ConcurrentHashMap<String, Map<String, Object>>();

    private ProfileWrapper(String username) {
        this.username = username;
    }

    /**
     * Returns the profile of the named user, creating an empty one on first use.
     */
    public static ProfileWrapper getProfile(String username) {
        return PROFILES.computeIfAbsent(username, ProfileWrapper::new);
    }

    public String getUsername() {
        return username;
    }

    /**
     * Returns a copy of the value of the property in the property set, or null when it has none.
     */
    public Object getProperty(String propertySet, String propertyName) {
        Map<String, Object> set = propertySets.get(propertySet);
        return (set == null) ? null : copy(set.get(propertyName));
    }

    /**
     * Sets the value of the property in the property set; a null value removes the property.
     *
     * @throws RemoteException never here; a profile store out of process may fail with it
     */
    public void setProperty(String propertySet, String propertyName, Object value)
            throws RemoteException {
        if (value == null) {
            removeProperty(propertySet, propertyName);
            return;
        }
        propertySets.computeIfAbsent(propertySet, k -> new ConcurrentHashMap<String, Object>())
            .put(propertyName, copy(value));
    }

    /** A serialized copy of the value, or null for null. */
    private static Object copy(Object value) {
        if (value == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(value);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("profile property value can't be stored: " + value, e);
        }
    }

    /**
     * Removes the property from the property set; nothing happens when it is not set.
     */
    public void removeProperty(String propertySet, String propertyName) {
        Map<String, Object> set = propertySets.get(propertySet);
        if (set != null) {
            set.remove(propertyName);
        }
    }

    /**
     * A copy of all property values of the profile, keyed by property set and property name.
     * Changes to the copy do not reach the profile.
     */
    public EntityPropertyCache getProperties() {
        EntityPropertyCache properties = new EntityPropertyCache();
        for (Map.Entry<String, Map<String, Object>> set : propertySets.entrySet()) {
            for (Map.Entry<String, Object> property : set.getValue().entrySet()) {
                properties.put(new PropertyMapKeyImpl(set.getKey(), property.getKey()),
                               property.getValue());
            }
        }
        return properties;
    }

    /**
     * A profile read back from a stored session is the user's profile in memory, or becomes it
     * when there is none yet.
     */
    private Object readResolve() {
        ProfileWrapper existing = PROFILES.putIfAbsent(username, this);
        return (existing == null) ? this : existing;
    }

    @Override
    public String toString() {
        return "ProfileWrapper[" + username + "]";
    }
}
