/*
 * Stand-in for a string utility class: splitting strings at delimiters.
 */
package weblogic.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * String splitting.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * Splits at the first occurrence of the character: {before, after}. Without it the result is
     * {s, ""}.
     */
    public static String[] split(String s, char c) {
        int i = s.indexOf(c);
        if (i < 0) {
            return new String[] {s, ""};
        }
        return new String[] {s.substring(0, i), s.substring(i + 1)};
    }

    /**
     * Splits at every character of delimiters. Empty pieces are left out, so "a,,b" gives
     * {"a", "b"}; pieces are not trimmed.
     */
    public static String[] splitCompletely(String s, String delimiters) {
        List<String> pieces = new ArrayList<String>();
        StringTokenizer tokens = new StringTokenizer(s, delimiters);
        while (tokens.hasMoreTokens()) {
            pieces.add(tokens.nextToken());
        }
        return pieces.toArray(new String[pieces.size()]);
    }
}
