package com.bea.netuix.servlets.util;

/**
 * Escapes text for HTML markup, e.g. a window title shown in a titlebar or in an attribute.
 */
public final class Escaper {

    private Escaper() {
    }

    /**
     * Replaces &amp;, &lt;, &gt;, " and ' by entities, so the result is safe both as element
     * content and as a quoted attribute value. Null stays null.
     *
     * @param canonical whether to return the canonical (interned) instance of the result, for a
     *        value that many control trees hold, such as a title read from a desktop file
     */
    public static String encode(String text, boolean canonical) {
        if (text == null) {
            return null;
        }
        String encoded = text;
        for (int i = 0; i < text.length(); i++) {
            String entity = entityFor(text.charAt(i));
            if (entity != null) {
                StringBuilder sb = new StringBuilder(text.length() + 16);
                sb.append(text, 0, i).append(entity);
                for (int j = i + 1; j < text.length(); j++) {
                    char c = text.charAt(j);
                    String e = entityFor(c);
                    if (e != null) {
                        sb.append(e);
                    } else {
                        sb.append(c);
                    }
                }
                encoded = sb.toString();
                break;
            }
        }
        return canonical ? encoded.intern() : encoded;
    }

    private static String entityFor(char c) {
        switch (c) {
            case '&':
                return "&amp;";
            case '<':
                return "&lt;";
            case '>':
                return "&gt;";
            case '"':
                return "&quot;";
            case '\'':
                return "&#39;";
            default:
                return null;
        }
    }
}
