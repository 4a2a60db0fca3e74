package com.bea.netuix.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One launcher for all tests of this JVM, started on a free port on first use.
 */
final class PortalServer {
    private static TomcatLauncher launcher;

    private PortalServer() {
    }

    static synchronized String base() throws Exception {
        if (launcher == null) {
            System.setProperty(TomcatLauncher.PORT_PROPERTY, "0");
            launcher = new TomcatLauncher();
            launcher.start();
        }
        return "http://localhost:" + launcher.getPort() + "/portal";
    }

    /** A response: status and body. */
    static final class Response {
        final int status;
        final String body;

        Response(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    static Response get(String pathAndQuery) throws Exception {
        return get(pathAndQuery, null);
    }

    static Response get(String pathAndQuery, String cookie) throws Exception {
        String url = pathAndQuery.startsWith("http") ? pathAndQuery : base() + pathAndQuery;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new Response(status, in == null ? "" : read(in));
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
