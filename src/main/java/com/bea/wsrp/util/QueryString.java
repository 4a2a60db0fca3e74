package com.bea.wsrp.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The parameters of a query string such as "wsrp-urlType=render&amp;wsrp-mode=wsrp%3Aedit", in
 * their order. Both "&amp;" and "&amp;amp;" (as written in HTML) separate parameters. Names and
 * values are kept as written; the methods that take an encoding decode them.
 */
public class QueryString implements Iterable<QueryString.Parameter> {
    private static final String AMP_ENTITY = "amp;";

    private final List<Parameter> parameters = new ArrayList<Parameter>();

    /**
     * @param query the query string, without the leading '?'; null is read as empty
     */
    public QueryString(String query) {
        if (query == null) {
            return;
        }
        for (String part : query.split("&")) {
            if (part.startsWith(AMP_ENTITY)) {
                part = part.substring(AMP_ENTITY.length());
            }
            if (part.length() == 0) {
                continue;
            }
            int equals = part.indexOf('=');
            if (equals == -1) {
                parameters.add(new Parameter(part, ""));
            } else {
                parameters.add(new Parameter(part.substring(0, equals),
                                             part.substring(equals + 1)));
            }
        }
    }

    /**
     * The parameters in the order of the query string; the iterator cannot remove.
     */
    public Iterator<Parameter> iterator() {
        return Collections.unmodifiableList(parameters).iterator();
    }

    /**
     * The decoded value of the first parameter whose decoded name is the given name, or null
     * when there is none.
     */
    public String getParameterValue(String name, String encoding) {
        for (Parameter parameter : parameters) {
            if (parameter.getName(encoding).equals(name)) {
                return parameter.getValue(encoding);
            }
        }
        return null;
    }

    /**
     * One name=value pair of the query string.
     */
    public static class Parameter {
        private final String name;

        private final String value;

        Parameter(String name, String value) {
            this.name = name;
            this.value = value;
        }

        /**
         * The name as written in the query string.
         */
        public String getName() {
            return name;
        }

        /**
         * The name decoded with the given character encoding.
         */
        public String getName(String encoding) {
            return decode(name, encoding);
        }

        /**
         * The value as written in the query string; "" for a parameter without '='.
         */
        public String getValue() {
            return value;
        }

        /**
         * The value decoded with the given character encoding.
         */
        public String getValue(String encoding) {
            return decode(value, encoding);
        }

        public String toString() {
            return name + '=' + value;
        }

        /**
         * Text that cannot be decoded (bad escape or unknown encoding) is returned as written.
         */
        private static String decode(String text, String encoding) {
            try {
                return URLDecoder.decode(text, encoding);
            } catch (UnsupportedEncodingException e) {
                return text;
            } catch (IllegalArgumentException e) {
                return text;
            }
        }
    }
}
