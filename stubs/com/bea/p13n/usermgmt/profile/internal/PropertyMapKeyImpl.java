/*
 * Stand-in for the personalization layer's property key, which no registry serves.
 */
package com.bea.p13n.usermgmt.profile.internal;

import com.bea.p13n.property.PropertyMapKey;

import java.io.Serializable;

/**
 * A property set name and a property name; equal to any key with the same names.
 */
public class PropertyMapKeyImpl implements PropertyMapKey, Serializable {
    private static final long serialVersionUID = 1L;

    private final String propertySetName;

    private final String propertyName;

    public PropertyMapKeyImpl(String propertySetName, String propertyName) {
        this.propertySetName = propertySetName;
        this.propertyName = propertyName;
    }

    public String getPropertySetName() {
        return propertySetName;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public boolean equals(Object other) {
        if (!(other instanceof PropertyMapKey)) {
            return false;
        }
        PropertyMapKey key = (PropertyMapKey) other;
        return same(propertySetName, key.getPropertySetName())
            && same(propertyName, key.getPropertyName());
    }

    public int hashCode() {
        return (propertySetName == null ? 0 : propertySetName.hashCode()) * 31
            + (propertyName == null ? 0 : propertyName.hashCode());
    }

    public String toString() {
        return propertySetName + "/" + propertyName;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
