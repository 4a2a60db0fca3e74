package com.bea.wsrp.consumer.registry;

import com.bea.wsrp.config.ProducerInfo;

import java.util.List;
import java.util.Map;

/**
 * Persistent store of producer configurations, keyed by producer handle and deployed component
 * name.
 */
public interface ProducerRegistryAdapter
{
    /**
     * Retrieves a ProducerInfo provided its identifier.
     */
    ProducerInfo getProducer(String handle, String deployedComponent);

    /**
     * Retrieves all producers available (for a deployed and running portlet AS).
     */
    Map<String, ProducerInfo> getAllProducers(String deployedComponent);

    /**
     * Adds or updates a producer configuration.
     */
    void sync(List<ProducerInfo> producers, String deployedComponent, boolean overwrite, Map<String, Map<String, Object>> producerProperties);
}
