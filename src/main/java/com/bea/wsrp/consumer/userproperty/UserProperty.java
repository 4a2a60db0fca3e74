/*
 * Holds one property as DefaultUserPropertyMapper produces it. Its fields are final and set only
 * by the constructor.
 */
package com.bea.wsrp.consumer.userproperty;

import java.io.Serializable;

/**
 * A user property as sent to a producer: property set, name and value.
 */
public class UserProperty implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String propertySetName;

    private final String propertyName;

    private final Object propertyValue;

    public UserProperty(String propertySetName, String propertyName, Object propertyValue) {
        this.propertySetName = propertySetName;
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
    }

    public String getPropertySetName() {
        return propertySetName;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Object getPropertyValue() {
        return propertyValue;
    }

    public String toString() {
        // For example, set Profile, name age and value 42 give "Profile/age=42". A null part
        // prints as "null".
        return propertySetName + '/' + propertyName + '=' + propertyValue;
    }
}
