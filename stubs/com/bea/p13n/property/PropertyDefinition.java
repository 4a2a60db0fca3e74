/*
 * Stand-in for the personalization layer's property definition, which no registry serves.
 */
package com.bea.p13n.property;

import java.io.Serializable;

/**
 * A property of a property set, with the value a profile has when it sets none.
 */
public class PropertyDefinition implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;

    private final Object defaultValue;

    public PropertyDefinition(String name, Object defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    /**
     * The default value, or null when the property has none.
     */
    public Object getDefaultValue() {
        return defaultValue;
    }
}
