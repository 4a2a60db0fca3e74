package com.bea.netuix.util;

/**
 * URL helpers.
 */
public class UrlUtilities {
    private UrlUtilities() {
    }

    /**
     * Turns each XML <code>&amp;amp;</code> entity back into a plain <code>&amp;</code>.
     */
    public static String stripAmpEntity(String url) {
        // Makes a single pass: "&amp;amp;" becomes "&amp;", not "&".
        return url == null ? null : StringUtils.replaceGlobal(url, "&amp;", "&");
    }
}
