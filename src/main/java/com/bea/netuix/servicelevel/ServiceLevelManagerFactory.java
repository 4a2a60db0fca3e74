package com.bea.netuix.servicelevel;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Keeps one {@link ServiceLevelManager} per web application, keyed by context path.
 */
public class ServiceLevelManagerFactory {
    /**
     * The instance is created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ServiceLevelManagerFactory instance = new ServiceLevelManagerFactory();

    private final ConcurrentMap<String, ServiceLevelManager> managers =
        new ConcurrentHashMap<String, ServiceLevelManager>();

    private ServiceLevelManagerFactory() {
    }

    public static ServiceLevelManagerFactory getInstance() {
        return instance;
    }

    /**
     * Returns the web app's manager, creating an empty one on the first call.
     *
     * @param contextPath the web app's context path ("" for the root context)
     */
    public ServiceLevelManager getServiceLevelManager(String contextPath) {
        // computeIfAbsent creates at most one manager per path, even when first calls race.
        // contextPath must not be null, since ConcurrentHashMap rejects null keys.
        return managers.computeIfAbsent(contextPath, path -> new ServiceLevelManager());
    }

    /**
     * Drops the web app's manager, e.g. when the web app stops; does nothing if there is none.
     */
    public void unregisterServiceLevelManager(String contextPath) {
        // A later getServiceLevelManager call for the same path starts again with an empty
        // manager.
        managers.remove(contextPath);
    }
}
