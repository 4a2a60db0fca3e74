/*
 * Starts one TomcatLauncher for the whole test JVM and sends HTTP requests to it. base() starts
 * the launcher on its first call and gives the portal's root URL on the port the launcher reports;
 * Client.send puts that root in front of every relative path. A Client keeps the cookies each
 * response sets and sends them back, together with headers added through header(), so one Client
 * acts as one browser session. The static get uses a new Client each time, and so sends no
 * cookies.
 */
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
    /**
     * Null until the first base() call; base() is synchronized, so tests running at the same time
     * still start only one launcher.
     */
    private static TomcatLauncher launcher;

    private PortalServer() {
    }

    static synchronized String base() throws Exception {
        if (launcher == null) {
            // Port 0 lets the launcher take a free port; getPort() then reports the one it bound.
            System.setProperty(TomcatLauncher.PORT_PROPERTY, "0");
            launcher = new TomcatLauncher();
            launcher.start();
        }
        return "http://localhost:" + launcher.getPort() + "/portal";
    }

    /** A response: status, body and headers. */
    static final class Response {
        final int status;
        final String body;
        final java.util.Map<String, java.util.List<String>> headers;

        Response(int status, String body, java.util.Map<String, java.util.List<String>> headers) {
            this.status = status;
            this.body = body;
            this.headers = headers;
        }
    }

    /**
     * A browser-like client: keeps the cookies it is given and sends them back.
     */
    static final class Client {
        /**
         * Cookie name to value: a later Set-Cookie with the same name replaces the value, and
         * insertion order fixes the order in the Cookie header.
         */
        private final java.util.Map<String, String> cookies = new java.util.LinkedHashMap<String, String>();
        private final java.util.Map<String, String> headers = new java.util.LinkedHashMap<String, String>();

        Client header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        Response get(String pathAndQuery) throws Exception {
            return send("GET", pathAndQuery, null, null);
        }

        /** Posts url-encoded form fields given as name, value, name, value... */
        Response post(String pathAndQuery, String... fields) throws Exception {
            StringBuilder form = new StringBuilder();
            // The condition i + 1 < length drops a trailing name that has no value; for example
            // ("a", "1", "b", "x y") gives a=1&b=x+y.
            for (int i = 0; i + 1 < fields.length; i += 2) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(java.net.URLEncoder.encode(fields[i], "UTF-8")).append('=')
                    .append(java.net.URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            return send("POST", pathAndQuery, "application/x-www-form-urlencoded",
                form.toString().getBytes(StandardCharsets.UTF_8));
        }

        Response send(String method, String pathAndQuery, String contentType, byte[] body) throws Exception {
            // A full URL, such as a link taken from a page, is used as it is; anything else is a
            // path below the shared portal, which base() starts if needed.
            String url = pathAndQuery.startsWith("http") ? pathAndQuery : base() + pathAndQuery;
            // Links taken from HTML still carry &amp; for &, so they are unescaped before the URL
            // is opened.
            HttpURLConnection connection = (HttpURLConnection) new URL(url.replace("&amp;", "&")).openConnection();
            // Redirects are not followed, so a test sees the 3xx status and the cookies that this
            // response sets.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod(method);
            for (java.util.Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (!cookies.isEmpty()) {
                StringBuilder cookie = new StringBuilder();
                for (java.util.Map.Entry<String, String> c : cookies.entrySet()) {
                    cookie.append(cookie.length() == 0 ? "" : "; ").append(c.getKey()).append('=').append(c.getValue());
                }
                connection.setRequestProperty("Cookie", cookie.toString());
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                connection.getOutputStream().write(body);
            }
            int status = connection.getResponseCode();
            java.util.List<String> setCookies = connection.getHeaderFields().get("Set-Cookie");
            if (setCookies != null) {
                for (String setCookie : setCookies) {
                    // Only the name=value part before the first ';' is kept; attributes such as
                    // Path or Expires are ignored.
                    String pair = setCookie.split(";", 2)[0];
                    int eq = pair.indexOf('=');
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
            // For status 400 and above the body comes from the error stream, which can be null; a
            // null stream gives an empty body.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new Response(status, in == null ? "" : read(in), connection.getHeaderFields());
        }
    }

    /** A GET without cookies. */
    static Response get(String pathAndQuery) throws Exception {
        return new Client().get(pathAndQuery);
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
