package com.bea.netuix.servlets.services;

/**
 * Tells which kind of servlet container the web application runs in, so that
 * {@link ContainerServicesFactory} can pick the matching services.
 * <p>
 * The host is the full server only when its own start-up class can be loaded. On that server
 * the full container services are used when they are deployed, and the light ones otherwise.
 * Any other container (Tomcat) is the core engine.
 */
public class WebappServerDetector {

    /** The kinds of container the framework has services for. */
    public enum ServerType {
        coreEngine,
        weblogicLight,
        weblogic
    }

    /** The server's own start-up class; only a real installation of the server has it. */
    private static final String SERVER_CLASS = "weblogic.Server";

    /** The container services used on the full server. */
    private static final String FULL_SERVICES_CLASS =
        "com.bea.netuix.servlets.services.WeblogicContainerServices";

    /**
     * Detected once during static initialisation. The class-name constants are compile-time
     * constants, so they hold their values before detect() runs.
     */
    private static final ServerType serverType = detect();

    private WebappServerDetector() {
    }

    /**
     * @return the kind of container, found once when this class is loaded
     */
    public static ServerType getServerType() {
        return serverType;
    }

    private static ServerType detect() {
        if (!isPresent(SERVER_CLASS)) {
            return ServerType.coreEngine;
        }
        // Only reached when the server class exists. A host with the full services but without the
        // server class still counts as the core engine.
        return isPresent(FULL_SERVICES_CLASS) ? ServerType.weblogic : ServerType.weblogicLight;
    }

    /**
     * Looks the class up without initialising it.
     */
    private static boolean isPresent(String className) {
        try {
            // Passing false means the class is not initialised, so its static initialisers do not
            // run during detection.
            Class.forName(className, false, WebappServerDetector.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (LinkageError e) {
            return false;
        }
    }
}
