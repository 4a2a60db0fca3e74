package com.bea.netuix.xml.util;

import com.bea.netuix.util.StringUtils;

/**
 * Escaping and unescaping of text for XML output.
 */
public final class XmlUtils {

    private XmlUtils() {
    }

    /**
     * Escapes a value for a quoted attribute: &amp;, &lt;, &gt;, " and ' become entities (' as
     * &amp;#39;, which HTML 4 reads too). Null stays null.
     */
    public static String xmlEncodeAttribute(String value) {
        // The character data escaping runs first, so the '&' of the &quot; and &#39; entities
        // added afterwards is not escaped again.
        String text = xmlEncodeCharacterData(value);
        return text == null ? null
            : StringUtils.replaceGlobal(StringUtils.replaceGlobal(text, "\"", "&quot;"), "'", "&#39;");
    }

    /**
     * Escapes text for element content: &amp;, &lt; and &gt; become entities. Null stays null.
     */
    public static String xmlEncodeCharacterData(String text) {
        if (text == null) {
            return null;
        }
        // '&' is replaced innermost, before '<' and '>'. Otherwise the '&' of &lt; and &gt; would
        // be escaped too, and "<" would come out as "&amp;lt;".
        return StringUtils.replaceGlobal(StringUtils.replaceGlobal(StringUtils.replaceGlobal(text,
            "&", "&amp;"), "<", "&lt;"), ">", "&gt;");
    }

    /**
     * Turns the five predefined entities and character references (&amp;#65; &amp;#x41;) back
     * into characters. Anything else, including an unknown entity, is kept as it is. Null stays
     * null.
     */
    public static String xmlDecodeAttribute(String value) {
        // Without '&' there is nothing to decode, so the same string is returned.
        if (value == null || value.indexOf('&') < 0) {
            return value;
        }
        StringBuilder sb = new StringBuilder(value.length());
        int i = 0;
        while (i < value.length()) {
            char c = value.charAt(i);
            // A candidate entity runs to the nearest ';' after the '&'. If that is not an entity,
            // only the '&' is copied and scanning goes on, so in "&x &lt;" the "&lt;" is still
            // decoded.
            int semi = (c == '&') ? value.indexOf(';', i + 1) : -1;
            if (semi < 0) {
                sb.append(c);
                i++;
                continue;
            }
            // Decoded text is appended as it is and scanning resumes after the ';', so "&amp;lt;"
            // gives "&lt;" and is never decoded twice.
            String decoded = decodeEntity(value.substring(i + 1, semi));
            if (decoded == null) {
                sb.append(c);
                i++;
            } else {
                sb.append(decoded);
                i = semi + 1;
            }
        }
        return sb.toString();
    }

    /**
     * The text an entity name (without &amp; and ;) stands for, or null if it is not one.
     */
    private static String decodeEntity(String name) {
        if ("amp".equals(name)) {
            return "&";
        } else if ("lt".equals(name)) {
            return "<";
        } else if ("gt".equals(name)) {
            return ">";
        } else if ("quot".equals(name)) {
            return "\"";
        } else if ("apos".equals(name)) {
            return "'";
        } else if (name.length() > 1 && name.charAt(0) == '#') {
            try {
                int codePoint;
                if (name.charAt(1) == 'x' || name.charAt(1) == 'X') {
                    codePoint = Integer.parseInt(name.substring(2), 16);
                } else {
                    codePoint = Integer.parseInt(name.substring(1));
                }
                // A code point above 0xFFFF becomes a surrogate pair of two chars.
                return new String(Character.toChars(codePoint));
            } catch (IllegalArgumentException e) {
                // not a number or not a code point: left as it is
                return null;
            }
        }
        return null;
    }
}
