/*
 * Stand-in for the personalization layer's property cache, which no registry serves: the
 * property values of one entity (e.g. a user profile), keyed by property set and name.
 */
package com.bea.p13n.property;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Property values by key, in the order they were put.
 */
public class EntityPropertyCache implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<PropertyMapKey, Object> values = new LinkedHashMap<PropertyMapKey, Object>();

    /**
     * The value, or null when the property has none.
     */
    public synchronized Object get(PropertyMapKey key) {
        return values.get(key);
    }

    /**
     * Sets the value; null removes the property. Returns the old value.
     */
    public synchronized Object put(PropertyMapKey key, Object value) {
        return value == null ? values.remove(key) : values.put(key, value);
    }

    /**
     * The entries (key and value) of a snapshot of the cache.
     */
    public synchronized Iterator<Map.Entry<PropertyMapKey, Object>> getEntries() {
        return new LinkedHashMap<PropertyMapKey, Object>(values).entrySet().iterator();
    }

    /**
     * One "set/name=value" line per property.
     */
    public synchronized String getContentsAsString() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<PropertyMapKey, Object> entry : values.entrySet()) {
            text.append(entry.getKey().getPropertySetName()).append('/')
                .append(entry.getKey().getPropertyName()).append('=')
                .append(entry.getValue()).append('\n');
        }
        return text.toString();
    }
}
