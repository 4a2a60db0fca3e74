package com.bea.wsrp.config.consumer.web.userprop;

import com.bea.wsrp.consumer.userproperty.DefaultUserPropertyMapper;
import com.bea.wsrp.consumer.userproperty.UserPropertyMapper;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The user property maps of a web application: for each producer, which local profile property
 * ("set/property") is sent under which producer property name, and optionally the class that
 * does the mapping. A web application that maps properties puts one into the descriptor beans
 * (see ConfigModuleFactory).
 */
public class WsrpUserPropertyMapBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Keyed by producer handle. Each LinkedHashMap keeps the local properties in the order they
     * were first added.
     */
    private final Map<String, Map<String, String>> propertyMaps =
        new HashMap<String, Map<String, String>>();

    private final Map<String, String> mapperClassNames = new HashMap<String, String>();

    /**
     * Maps a local profile property to the producer's property name for it.
     */
    public void addUserProperty(String producerHandle, String localProperty,
                                String producerProperty) {
        Map<String, String> map = propertyMaps.get(producerHandle);
        if (map == null) {
            map = new LinkedHashMap<String, String>();
            propertyMaps.put(producerHandle, map);
        }
        // Mapping the same local property again replaces its producer name but keeps its original
        // position.
        map.put(localProperty, producerProperty);
    }

    /**
     * The producer's property names by local property; null when none are mapped.
     */
    public Map<String, String> getUserPropertyMap(String producerHandle) {
        Map<String, String> map = propertyMaps.get(producerHandle);
        // A read-only view: later addUserProperty calls show through it, and callers cannot change
        // it.
        return map == null ? null : Collections.unmodifiableMap(map);
    }

    /**
     * Names the UserPropertyMapper class for the producer; null restores the default mapper.
     */
    public void setPropertyMapperClassName(String producerHandle, String className) {
        if (className == null) {
            mapperClassNames.remove(producerHandle);
        } else {
            mapperClassNames.put(producerHandle, className);
        }
    }

    /**
     * A new instance of the producer's mapper class, loaded through the class loader, or the
     * default mapper when none is named.
     *
     * @throws IllegalStateException when the named class cannot be loaded or instantiated
     */
    public UserPropertyMapper getPropertyMapper(String producerHandle, ClassLoader classLoader) {
        // With no class named, including after setPropertyMapperClassName(handle, null), each call
        // returns a new default mapper.
        String className = mapperClassNames.get(producerHandle);
        if (className == null) {
            return new DefaultUserPropertyMapper();
        }
        try {
            // With initialize set to true, the class's static initializers run on the first load.
            Class<?> mapperClass = Class.forName(className, true, classLoader);
            // Needs a no-argument constructor that is accessible here. A missing constructor, or
            // one that throws, surfaces as IllegalStateException.
            return (UserPropertyMapper) mapperClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className + ": " + e, e);
        } catch (ClassCastException e) {
            throw new IllegalStateException(className + ": " + e, e);
        }
    }
}
