package com.bea.netuix.servlets.services;

/**
 * Hands out the web app services that do not depend on the container services in use.
 */
public class CommonWebappServicesFactory {
    /**
     * Created once when the class loads; every caller gets this same instance, which keeps no
     * state per web app.
     */
    private static final CoreCommonWebappServices commonServices = new CoreCommonWebappServices();

    private CommonWebappServicesFactory() {
    }

    public static CoreCommonWebappServices getCommonServices() {
        return commonServices;
    }
}
