/*
 * Turns a user's profile properties into the properties sent to a producer. It walks every cached
 * profile entry, skips the ones the portlet does not require, looks up the entry's "set/name" in
 * the property map, and adds a UserProperty under the mapped name. The result follows the cache's
 * iteration order.
 */
package com.bea.wsrp.consumer.userproperty;

import com.bea.p13n.property.EntityPropertyCache;
import com.bea.p13n.property.PropertyMapKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Sends each required profile property that the map names, under the producer's name for it. A
 * producer name without a property set ("property") is sent in the local property's set.
 */
public class DefaultUserPropertyMapper implements UserPropertyMapper {
    public Collection<UserProperty> mapProperties(RequiredUserProperties requiredUserProperties,
                                                  Map propertyMap,
                                                  EntityPropertyCache profileProperties) {
        List<UserProperty> properties = new ArrayList<UserProperty>();
        // A null map or cache yields an empty list, never null.
        if (propertyMap == null || profileProperties == null) {
            return properties;
        }
        for (Iterator<Map.Entry<PropertyMapKey, Object>> entries = profileProperties.getEntries();
             entries.hasNext();) {
            Map.Entry<PropertyMapKey, Object> entry = entries.next();
            String setName = entry.getKey().getPropertySetName();
            String name = entry.getKey().getPropertyName();
            // A null requiredUserProperties lets every entry through this filter.
            if (requiredUserProperties != null
                && !requiredUserProperties.isPropertyRequired(setName, name)) {
                continue;
            }
            // An entry for set Profile with property age looks up the key "Profile/age". Entries
            // with no mapping are dropped.
            Object mapped = propertyMap.get(setName + '/' + name);
            if (mapped == null) {
                continue;
            }
            String producerName = mapped.toString();
            // The name splits at the first slash, so "ext/years" gives set ext and name years. A
            // plain "years" keeps the local set, Profile.
            int slash = producerName.indexOf('/');
            if (slash == -1) {
                properties.add(new UserProperty(setName, producerName, entry.getValue()));
            } else {
                properties.add(new UserProperty(producerName.substring(0, slash),
                                                producerName.substring(slash + 1),
                                                entry.getValue()));
            }
        }
        return properties;
    }
}
