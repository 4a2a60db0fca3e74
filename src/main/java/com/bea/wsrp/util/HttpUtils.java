package com.bea.wsrp.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL encoding for values put into query strings.
 */
public final class HttpUtils {
    private HttpUtils() {
    }

    /**
     * Encodes the value for a query string (application/x-www-form-urlencoded) with the given
     * character encoding; UTF-8 is used when that encoding is not supported. Null gives null.
     */
    public static String encodeString(String value, String encoding) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, encoding);
        } catch (UnsupportedEncodingException e) {
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException never) {
                throw new IllegalStateException(never);
            }
        }
    }
}
