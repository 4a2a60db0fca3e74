package com.bea.wsrp.consumer.userproperty;

import com.bea.p13n.property.EntityPropertyCache;

import java.util.Collection;
import java.util.Map;

/**
 * Maps the user's profile properties to the properties a producer knows, by the property map
 * configured for the producer.
 */
public interface UserPropertyMapper {
    /**
     * @param requiredUserProperties the properties the portlet wants sent
     * @param propertyMap            the producer's property names ("set/property") by the local
     *                               property ("set/property") each is taken from
     * @param profileProperties      the user's profile properties
     * @return the properties to send, named as the producer knows them
     */
    Collection<UserProperty> mapProperties(RequiredUserProperties requiredUserProperties,
                                           Map propertyMap, EntityPropertyCache profileProperties);
}
