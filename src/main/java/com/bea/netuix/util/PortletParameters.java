package com.bea.netuix.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A portlet's parameters (render parameters, public navigational state): names to arrays of
 * values, in the order they were set. The string form is a UTF-8 query string such as
 * <code>a=1&amp;a=2&amp;b=x+y</code>; a name written without '=' stands for a null value.
 */
public class PortletParameters extends LinkedHashMap<String, String[]> {
    private static final long serialVersionUID = 1L;

    private static final String ENCODING = "UTF-8";

    public PortletParameters() {
    }

    /**
     * @param queryString the parameters in query string form; null or "" for none
     */
    public PortletParameters(String queryString) {
        setFromString(queryString);
    }

    /**
     * Replaces all parameters with those of the query string; null or "" clears them.
     */
    public void setFromString(String queryString) {
        // Cleared first, so no parameter from an earlier string survives.
        clear();
        // A null skip set keeps every name.
        Map<String, List<String>> parsed = parseQueryString(queryString, ENCODING, null);
        for (Map.Entry<String, List<String>> entry : parsed.entrySet()) {
            List<String> values = entry.getValue();
            // A name written without '=' is stored as a null array, so "a" comes back as "a" from
            // getAsString. "a&a" instead gives the array {null, null}.
            if (values.size() == 1 && values.get(0) == null) {
                put(entry.getKey(), null);
            } else {
                // A repeated name keeps all its values in order: "a=1&a=2" gives {"1", "2"}.
                put(entry.getKey(), values.toArray(new String[values.size()]));
            }
        }
    }

    /**
     * The parameters in query string form, readable by {@link #setFromString}.
     */
    public String getAsString() {
        StringBuilder buf = new StringBuilder();
        for (Map.Entry<String, String[]> entry : entrySet()) {
            String name = encode(entry.getKey());
            String[] values = entry.getValue();
            // A null array writes the bare name, the reverse of the lone-null case in
            // setFromString.
            if (values == null) {
                values = new String[] {null};
            }
            for (String value : values) {
                // '&' goes before every piece except the first, whether the pieces share a name or
                // not.
                if (buf.length() > 0) {
                    buf.append('&');
                }
                buf.append(name);
                // A null value writes the name without '='. An empty string differs: it writes
                // "name=".
                if (value != null) {
                    buf.append('=').append(encode(value));
                }
            }
        }
        return buf.toString();
    }

    @Override
    public String toString() {
        return getAsString();
    }

    /**
     * Parses a query string into names and their values, in order. Pieces are separated by
     * '&amp;'; empty pieces are skipped; a piece without '=' gives a null value. Names and values
     * are URL-decoded; a piece that does not decode is kept as it is.
     *
     * @param queryString the query string, without '?'; null gives an empty map
     * @param encoding the character encoding of the escapes, e.g. "UTF-8"; null for UTF-8
     * @param skipNames names to leave out, or null
     */
    public static LinkedHashMap<String, List<String>> parseQueryString(String queryString,
            String encoding, Set<String> skipNames) {
        LinkedHashMap<String, List<String>> result = new LinkedHashMap<String, List<String>>();
        // "" is not caught here; it splits into one empty piece, which is skipped, so it also
        // gives an empty map.
        if (queryString == null) {
            return result;
        }
        // split drops trailing empty strings. A leading or doubled '&' gives an empty piece,
        // skipped below.
        for (String piece : queryString.split("&")) {
            if (piece.length() == 0) {
                continue;
            }
            int eq = piece.indexOf('=');
            // Only the first '=' splits the piece: "a=b=c" gives name "a" and value "b=c".
            String name = decode(eq < 0 ? piece : piece.substring(0, eq), encoding);
            String value = eq < 0 ? null : decode(piece.substring(eq + 1), encoding);
            // A piece with an empty name, such as "=x", is dropped. Skip names are matched against
            // the decoded name.
            if (name.length() == 0 || (skipNames != null && skipNames.contains(name))) {
                continue;
            }
            List<String> values = result.get(name);
            if (values == null) {
                values = new ArrayList<String>();
                result.put(name, values);
            }
            values.add(value);
        }
        return result;
    }

    /**
     * Equal to any map with the same names whose values hold the same strings.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any Map, not only PortletParameters, as long as the sizes match.
        if (!(o instanceof Map) || ((Map<?, ?>) o).size() != size()) {
            return false;
        }
        Map<?, ?> other = (Map<?, ?>) o;
        for (Map.Entry<String, String[]> entry : entrySet()) {
            if (!other.containsKey(entry.getKey())) {
                return false;
            }
            Object otherValue = other.get(entry.getKey());
            // A null array, or a value in the other map that is not an array, matches only the
            // identical object; null matches only null.
            if (entry.getValue() == null || !(otherValue instanceof String[])) {
                if (entry.getValue() != otherValue) {
                    return false;
                }
            } else if (!Arrays.equals(entry.getValue(), (String[]) otherValue)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (Map.Entry<String, String[]> entry : entrySet()) {
            // The sum does not depend on iteration order. A null array adds only the key's hash,
            // because Arrays.hashCode(null) is 0.
            hash += entry.getKey().hashCode() ^ Arrays.hashCode(entry.getValue());
        }
        return hash;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, ENCODING);
        } catch (UnsupportedEncodingException e) {
            // The platform always supports UTF-8, so this exception is not expected.
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s, String encoding) {
        try {
            return URLDecoder.decode(s, encoding == null ? ENCODING : encoding);
        } catch (UnsupportedEncodingException e) {
            // An encoding name that is not supported is the caller's error.
            throw new IllegalArgumentException(e);
        } catch (IllegalArgumentException e) {
            // A malformed escape such as "%zz" leaves the piece as written instead of failing the
            // whole parse.
            return s;
        }
    }
}
