/*
 * Stand-in for a URL template of a web framework's URL template support: template text with
 * {token} placeholders, values substituted into it, and the formatted URL.
 */
package org.apache.beehive.netui.core.urltemplates;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Template text such as
 * <code>{url:scheme}://{url:domain}:{url:port}{url:path}?{url:queryString}&amp;a={tok}</code>.
 * Tokens are written with their braces, as in <code>substitute("{url:port}", 8080)</code>.
 * Substituted values belong to this object, not to the text: they stay when
 * {@link #setTemplate} replaces the text.
 */
public class URLTemplate implements Serializable {
    private static final long serialVersionUID = 1L;

    private String template;

    /** Token (with braces) to its value. */
    private final Map<String, String> values = new HashMap<String, String>();

    public URLTemplate(String template) {
        this.template = template;
    }

    public String getTemplate() {
        return template;
    }

    /**
     * Replaces the template text; values substituted so far are kept.
     */
    public void setTemplate(String template) {
        this.template = template;
    }

    /**
     * Sets the value of a token; null sets it to the empty string.
     */
    public void substitute(String token, String value) {
        values.put(token, value == null ? "" : value);
    }

    public void substitute(String token, int value) {
        values.put(token, String.valueOf(value));
    }

    /**
     * Checks the template text: every '{' is closed by a '}', no token differs from a known token
     * only in letter case (a misspelt known token), and every required token occurs. Tokens that
     * are not known are allowed: callers fill their own.
     *
     * @param knownTokens tokens with braces, or null
     * @param requiredTokens tokens with braces, or null
     * @throws IllegalStateException naming the first fault found
     */
    public void verify(Collection<?> knownTokens, Collection<?> requiredTokens) {
        int i = 0;
        while ((i = template.indexOf('{', i)) >= 0) {
            int end = template.indexOf('}', i);
            int nextOpen = template.indexOf('{', i + 1);
            if (end < 0 || (nextOpen >= 0 && nextOpen < end)) {
                throw new IllegalStateException("Unclosed '{' at " + i + " in URL template "
                        + template);
            }
            String token = template.substring(i, end + 1);
            if (knownTokens != null && !knownTokens.contains(token)) {
                for (Object known : knownTokens) {
                    if (known != null && token.equalsIgnoreCase(known.toString())) {
                        throw new IllegalStateException("URL template token " + token
                                + " should be " + known + " in " + template);
                    }
                }
            }
            i = end + 1;
        }
        if (requiredTokens != null) {
            for (Object required : requiredTokens) {
                if (required != null && template.indexOf(required.toString()) < 0) {
                    throw new IllegalStateException("URL template " + template
                            + " lacks the token " + required);
                }
            }
        }
    }

    /**
     * The template text with the values put in. A token without a value stays as it is when
     * removeUnsetTokens is false. When it is true, a query pair <code>name={token}</code> whose
     * token has no value is dropped with one '&amp;' (or "&amp;amp;") separator next to it, and
     * any other token without a value becomes empty.
     */
    public String format(boolean removeUnsetTokens) {
        String text = removeUnsetTokens ? removeUnsetPairs(template) : template;
        StringBuilder buf = new StringBuilder(text.length() + 64);
        int i = 0;
        while (i < text.length()) {
            int start = text.indexOf('{', i);
            int end = start < 0 ? -1 : text.indexOf('}', start);
            if (start < 0 || end < 0) {
                buf.append(text, i, text.length());
                break;
            }
            buf.append(text, i, start);
            String token = text.substring(start, end + 1);
            String value = values.get(token);
            if (value != null) {
                buf.append(value);
            } else if (!removeUnsetTokens) {
                buf.append(token);
            }
            i = end + 1;
        }
        return buf.toString();
    }

    /** Drops each name={token} pair whose token has no value, with one separator. */
    private String removeUnsetPairs(String text) {
        StringBuilder buf = new StringBuilder(text);
        int i = 0;
        while ((i = buf.indexOf("{", i)) >= 0) {
            int end = buf.indexOf("}", i);
            if (end < 0) {
                break;
            }
            String token = buf.substring(i, end + 1);
            int nameStart = pairStart(buf, i);
            if (values.containsKey(token) || nameStart < 0) {
                i = end + 1;
                continue;
            }
            int cutStart = nameStart;
            int cutEnd = end + 1;
            if (endsWith(buf, cutStart, "&amp;")) {
                cutStart -= 5;
            } else if (cutStart > 0 && buf.charAt(cutStart - 1) == '&') {
                cutStart -= 1;
            } else if (startsWith(buf, cutEnd, "&amp;")) {
                cutEnd += 5;
            } else if (cutEnd < buf.length() && buf.charAt(cutEnd) == '&') {
                cutEnd += 1;
            }
            buf.delete(cutStart, cutEnd);
            i = cutStart;
        }
        return buf.toString();
    }

    /**
     * Where the name of a name={token} pair starts, for the token at tokenStart; -1 when the
     * token is not the value of such a pair. The name runs back to a '?', '&amp;' or ';' (the end
     * of "&amp;amp;") and holds no '/', '{', '}' or '='.
     */
    private static int pairStart(StringBuilder buf, int tokenStart) {
        if (tokenStart == 0 || buf.charAt(tokenStart - 1) != '=') {
            return -1;
        }
        int j = tokenStart - 2;
        while (j >= 0) {
            char c = buf.charAt(j);
            if (c == '?' || c == '&' || c == ';') {
                break;
            }
            if (c == '/' || c == '{' || c == '}' || c == '=') {
                return -1;
            }
            j--;
        }
        if (j < 0) {
            return -1;
        }
        int nameStart = j + 1;
        return nameStart < tokenStart - 1 ? nameStart : -1;
    }

    private static boolean endsWith(StringBuilder buf, int end, String s) {
        return end >= s.length() && buf.substring(end - s.length(), end).equals(s);
    }

    private static boolean startsWith(StringBuilder buf, int start, String s) {
        return start + s.length() <= buf.length() && buf.substring(start, start + s.length()).equals(s);
    }
}
