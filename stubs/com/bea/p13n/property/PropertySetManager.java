/*
 * Stand-in for the personalization layer's property set manager (a remote EJB), which no
 * registry serves. The property sets are read from the classpath resource
 * META-INF/p13n/property-sets.properties, one line per property:
 * TYPE/set/property=default value (an empty value is no default).
 */
package com.bea.p13n.property;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The property sets of the application, by type.
 */
public class PropertySetManager {
    public static final String RESOURCE = "META-INF/p13n/property-sets.properties";

    private final ClassLoader loader;

    /**
     * @param loader where the definitions are read from
     */
    public PropertySetManager(ClassLoader loader) {
        this.loader = loader;
    }

    /**
     * The property sets of the type, by set name; empty when there are none.
     *
     * @throws RemoteException when the definitions cannot be read
     */
    public Map<String, PropertySet> getPropertySets(String type) throws RemoteException {
        Map<String, PropertySet> sets = new LinkedHashMap<String, PropertySet>();
        try {
            Enumeration<URL> resources = loader.getResources(RESOURCE);
            while (resources.hasMoreElements()) {
                Properties definitions = new Properties();
                InputStream in = resources.nextElement().openStream();
                try {
                    definitions.load(in);
                } finally {
                    in.close();
                }
                for (String key : definitions.stringPropertyNames()) {
                    String[] names = key.split("/", 3);
                    if (names.length != 3 || !names[0].equals(type)) {
                        continue;
                    }
                    PropertySet set = sets.get(names[1]);
                    if (set == null) {
                        set = new PropertySet(names[1], type);
                        sets.put(names[1], set);
                    }
                    String value = definitions.getProperty(key);
                    set.addPropertyDefinition(new PropertyDefinition(names[2],
                        value.length() == 0 ? null : value));
                }
            }
        } catch (IOException e) {
            throw new RemoteException("cannot read " + RESOURCE, e);
        }
        return sets;
    }
}
