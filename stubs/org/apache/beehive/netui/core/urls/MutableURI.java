/*
 * Stand-in for the changeable URI of a web framework's URL support: a URI split into scheme,
 * authority, path, query parameters and fragment, which rewriters change in place.
 */
package org.apache.beehive.netui.core.urls;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.beehive.netui.util.config.ConfigUtil;

/**
 * A URI whose parts can be changed. The path and fragment are kept in their encoded form; query
 * parameter names and values are kept decoded and encoded (UTF-8, form encoding) when the URI is
 * written. A query may separate its parameters with '&amp;' or "&amp;amp;". A parameter without
 * '=' has a null value and is written as its name alone.
 */
public class MutableURI {
    private static final String ENCODING = "UTF-8";

    private String scheme;
    private String userInfo;
    private String host;
    private int port = -1;
    private String path;
    private String fragment;

    /** Decoded name to its decoded values, in the order first added. */
    private final Map<String, List<String>> parameters = new LinkedHashMap<String, List<String>>();

    /**
     * @param uriString the URI, or null for an empty one
     * @param encoded whether the text is already encoded (escapes are then checked and the query
     *        decoded), or plain text to be encoded
     */
    public MutableURI(String uriString, boolean encoded) throws URISyntaxException {
        setURI(uriString, encoded);
    }

    /**
     * A new writing context: "&amp;amp;" separators as the framework configuration says
     * (html-amp-entity). Callers may change it.
     */
    public static URIContext getDefaultContext() {
        URIContext context = new URIContext();
        context.setUseAmpEntity(ConfigUtil.getConfig().getUrlConfig().isHtmlAmpEntity());
        return context;
    }

    /**
     * Replaces every part with those of the given URI.
     *
     * @param uriString the URI, or null to empty this one
     * @param encoded see {@link #MutableURI(String, boolean)}
     * @throws URISyntaxException when encoded text holds white space, a bad '%' escape or a
     *         port that is not a number
     */
    public void setURI(String uriString, boolean encoded) throws URISyntaxException {
        scheme = null;
        userInfo = null;
        host = null;
        port = -1;
        path = null;
        fragment = null;
        parameters.clear();
        if (uriString == null) {
            return;
        }
        if (encoded) {
            checkEncoded(uriString);
        }

        String rest = uriString;
        int hash = rest.indexOf('#');
        if (hash >= 0) {
            String f = rest.substring(hash + 1);
            fragment = encoded ? f : encodePath(f);
            rest = rest.substring(0, hash);
        }
        String query = null;
        int question = rest.indexOf('?');
        if (question >= 0) {
            query = rest.substring(question + 1);
            rest = rest.substring(0, question);
        }
        int colon = rest.indexOf(':');
        if (colon > 0 && isScheme(rest.substring(0, colon))) {
            scheme = rest.substring(0, colon);
            rest = rest.substring(colon + 1);
        }
        if (rest.startsWith("//")) {
            int slash = rest.indexOf('/', 2);
            String authority = slash < 0 ? rest.substring(2) : rest.substring(2, slash);
            rest = slash < 0 ? "" : rest.substring(slash);
            setAuthority(uriString, authority);
        }
        path = encoded ? rest : encodePath(rest);
        if (query != null) {
            parseQuery(uriString, query, encoded);
        }
    }

    /** The URI has a scheme. */
    public boolean isAbsolute() {
        return scheme != null;
    }

    /** The path in its encoded form; may be empty, never null after a URI was set. */
    public String getPath() {
        return path;
    }

    /** Sets the path, given in its encoded form. */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The first value of the parameter, or null when it is not there or has no value.
     */
    public String getParameter(String name) {
        List<String> values = parameters.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /**
     * Adds a value to the parameter, after any it has.
     *
     * @param value the value, or null for a parameter without value
     * @param encoded whether name and value are encoded (they are then decoded)
     */
    public void addParameter(String name, String value, boolean encoded) {
        if (name == null) {
            throw new IllegalArgumentException("A parameter needs a name");
        }
        if (encoded) {
            name = decode(name);
            value = value == null ? null : decode(value);
        }
        List<String> values = parameters.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            parameters.put(name, values);
        }
        values.add(value);
    }

    /**
     * The URI as text, its query parameters encoded and separated as the context says.
     */
    public String getURIString(URIContext uriContext) {
        StringBuilder buf = new StringBuilder();
        if (scheme != null) {
            buf.append(scheme).append(':');
        }
        if (host != null) {
            buf.append("//");
            if (userInfo != null) {
                buf.append(userInfo).append('@');
            }
            buf.append(host);
            if (port != -1) {
                buf.append(':').append(port);
            }
        }
        if (path != null) {
            buf.append(path);
        }
        String separator = uriContext == null || uriContext.isUseAmpEntity() ? "&amp;" : "&";
        boolean first = true;
        for (Map.Entry<String, List<String>> entry : parameters.entrySet()) {
            String name = encode(entry.getKey());
            for (String value : entry.getValue()) {
                buf.append(first ? "?" : separator);
                first = false;
                buf.append(name);
                if (value != null) {
                    buf.append('=').append(encode(value));
                }
            }
        }
        if (fragment != null) {
            buf.append('#').append(fragment);
        }
        return buf.toString();
    }

    private void setAuthority(String input, String authority) throws URISyntaxException {
        int at = authority.lastIndexOf('@');
        if (at >= 0) {
            userInfo = authority.substring(0, at);
            authority = authority.substring(at + 1);
        }
        int portColon = authority.lastIndexOf(':');
        if (portColon >= 0 && authority.indexOf(']', portColon) < 0) {
            String p = authority.substring(portColon + 1);
            authority = authority.substring(0, portColon);
            if (p.length() > 0) {
                try {
                    port = Integer.parseInt(p);
                } catch (NumberFormatException e) {
                    throw new URISyntaxException(input, "Port is not a number");
                }
            }
        }
        host = authority;
    }

    private void parseQuery(String input, String query, boolean encoded)
            throws URISyntaxException {
        for (String item : query.split("&")) {
            if (item.startsWith("amp;")) {
                item = item.substring(4);
            }
            if (item.length() == 0) {
                continue;
            }
            int eq = item.indexOf('=');
            String name = eq < 0 ? item : item.substring(0, eq);
            String value = eq < 0 ? null : item.substring(eq + 1);
            try {
                addParameter(name, value, encoded);
            } catch (IllegalArgumentException e) {
                throw new URISyntaxException(input, "Bad query parameter " + item);
            }
        }
    }

    private static boolean isScheme(String s) {
        if (!Character.isLetter(s.charAt(0))) {
            return false;
        }
        for (int i = 1; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '+' || c == '-' || c == '.')) {
                return false;
            }
        }
        return true;
    }

    private static void checkEncoded(String s) throws URISyntaxException {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c) || Character.isISOControl(c)) {
                throw new URISyntaxException(s, "Illegal character", i);
            }
            if (c == '%' && (i + 2 >= s.length() || Character.digit(s.charAt(i + 1), 16) < 0
                    || Character.digit(s.charAt(i + 2), 16) < 0)) {
                throw new URISyntaxException(s, "Malformed escape", i);
            }
        }
    }

    /** Escapes what may not stand in a path: '%', spaces, controls, non-ASCII and "<>\"{}|\\^`". */
    private static String encodePath(String s) {
        StringBuilder buf = new StringBuilder(s.length());
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || "%<>\"{}|\\^`".indexOf(c) >= 0) {
                buf.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
            } else {
                buf.append((char) c);
            }
        }
        return buf.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** @throws IllegalArgumentException on a bad escape */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
