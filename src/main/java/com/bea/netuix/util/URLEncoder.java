package com.bea.netuix.util;

import java.io.UnsupportedEncodingException;

/**
 * URL-encodes a string in a given character encoding (UTF-8 when none is given).
 */
public class URLEncoder {
    private URLEncoder() {
    }

    public static String encode(String s, String encoding) throws UnsupportedEncodingException {
        // Like the JDK encoder, it encodes a space as '+', not "%20".
        return java.net.URLEncoder.encode(s, encoding == null ? "UTF-8" : encoding);
    }
}
