package com.bea.wsrp.proxy;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens the HTTP connections to producers: SOAP calls, WSDLs and proxied resources.
 */
public final class ConnectionManager {
    private ConnectionManager() {
    }

    /**
     * A new, not yet connected HTTP(S) connection to the URL, without caching.
     *
     * @param connectTimeoutMSecs milliseconds to wait for the connection; 0 or less waits
     *                            without limit
     * @param readTimeoutMSecs    milliseconds to wait for data; 0 or less waits without limit
     * @throws IOException when the URL is not an http or https URL or cannot be opened
     */
    public static HttpURLConnection getConnection(URL url, int connectTimeoutMSecs,
                                                  int readTimeoutMSecs) throws IOException {
        URLConnection connection = url.openConnection();
        // Only http and https are accepted. A file: or ftp: URL is refused before any setting is
        // applied.
        if (!(connection instanceof HttpURLConnection)) {
            throw new IOException("not an HTTP URL: " + url);
        }
        // URLConnection throws IllegalArgumentException for a negative timeout. Clamping makes
        // every negative value mean no limit, like 0.
        connection.setConnectTimeout(Math.max(0, connectTimeoutMSecs));
        connection.setReadTimeout(Math.max(0, readTimeoutMSecs));
        // Each SOAP call and WSDL fetch must reach the producer, not a cached copy.
        connection.setUseCaches(false);
        return (HttpURLConnection) connection;
    }
}
