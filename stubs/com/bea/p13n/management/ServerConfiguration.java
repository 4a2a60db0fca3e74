/*
 * Stand-in for the server's configuration: production mode and the listen ports, taken from
 * system properties that the launcher sets.
 */
package com.bea.p13n.management;

/**
 * The running server's settings. Production mode comes from the system property
 * {@value #PRODUCTION_MODE_PROPERTY} (default false); the ports from {@value #HTTP_PORT_PROPERTY}
 * (default 8080) and {@value #HTTPS_PORT_PROPERTY} (default 8443). Properties are read on every
 * call, so a port the launcher learns after start-up is seen.
 */
public class ServerConfiguration {
    public static final String PRODUCTION_MODE_PROPERTY = "netuix.production.mode";
    public static final String HTTP_PORT_PROPERTY = "netuix.http.port";
    public static final String HTTPS_PORT_PROPERTY = "netuix.https.port";

    private static final Server SERVER = new Server();

    private ServerConfiguration() {
    }

    public static boolean isProductionMode() {
        return Boolean.getBoolean(PRODUCTION_MODE_PROPERTY);
    }

    /**
     * The server this code runs in. The identity of the caller is not checked.
     */
    public static Server getServer(Object identity) {
        return SERVER;
    }

    private static int port(String property, int defaultPort) {
        String value = System.getProperty(property);
        if (value == null || value.trim().length() == 0) {
            return defaultPort;
        }
        return Integer.parseInt(value.trim());
    }

    /**
     * The server's plain listener.
     */
    public static class Server {
        private final SSL ssl = new SSL();

        public int getListenPort() {
            return port(HTTP_PORT_PROPERTY, 8080);
        }

        public SSL getSSL() {
            return ssl;
        }
    }

    /**
     * The server's secure listener.
     */
    public static class SSL {
        public int getListenPort() {
            return port(HTTPS_PORT_PROPERTY, 8443);
        }
    }
}
