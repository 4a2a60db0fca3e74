/*
 * Stand-in for the personalization layer's property set, which no registry serves.
 */
package com.bea.p13n.property;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named group of property definitions of one type (e.g. USER).
 */
public class PropertySet implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;

    private final String type;

    private final Map<String, PropertyDefinition> definitions =
        new LinkedHashMap<String, PropertyDefinition>();

    public PropertySet(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    void addPropertyDefinition(PropertyDefinition definition) {
        definitions.put(definition.getName(), definition);
    }

    /**
     * The definitions by property name; unmodifiable.
     */
    public Map<String, PropertyDefinition> getPropertyDefinitions() {
        return Collections.unmodifiableMap(definitions);
    }
}
