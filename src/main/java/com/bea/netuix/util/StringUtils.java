/*
 * Replaces substrings globally and joins collections into delimited strings.
 */
package com.bea.netuix.util;

import java.util.Collection;
import java.util.Iterator;

/**
 * String helpers.
 */
public class StringUtils {
    private StringUtils() {
    }

    /**
     * Replaces every occurrence of <code>from</code> in <code>s</code> with <code>to</code>.
     */
    public static String replaceGlobal(String s, String from, String to) {
        // An empty from returns s unchanged; indexOf of an empty string would match at start
        // forever and the loop would never end.
        if (s == null || from == null || from.length() == 0 || s.indexOf(from) < 0) {
            return s;
        }
        StringBuilder buf = new StringBuilder(s.length() + 16);
        int start = 0;
        int index;
        while ((index = s.indexOf(from, start)) >= 0) {
            buf.append(s, start, index).append(to);
            // Resumes after the match, so matches never overlap: replacing "aa" with "b" in "aaa"
            // gives "ba".
            start = index + from.length();
        }
        buf.append(s, start, s.length());
        return buf.toString();
    }

    /**
     * Joins the elements' string forms with <code>delimiter</code>.
     */
    public static String toDelimitedString(Collection<?> values, String delimiter) {
        StringBuilder buf = new StringBuilder();
        for (Iterator<?> it = values.iterator(); it.hasNext();) {
            // StringBuilder.append writes a null element as "null"; an empty collection gives "".
            buf.append(it.next());
            if (it.hasNext()) {
                buf.append(delimiter);
            }
        }
        return buf.toString();
    }
}
