package com.bea.netuix.servlets.util;

import com.bea.netuix.xml.util.XmlUtils;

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
        String encoded = XmlUtils.xmlEncodeAttribute(text);
        // Interning is only for values held widely and for long, since the intern pool is shared
        // by the whole JVM. Null passes through without interning.
        return canonical && encoded != null ? encoded.intern() : encoded;
    }
}
