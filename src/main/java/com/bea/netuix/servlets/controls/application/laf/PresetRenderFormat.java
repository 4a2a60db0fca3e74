/*
 * Maps each preset HTML or XHTML render format to the parts of its doctype declaration (root name,
 * public ID and system ID), along with its markup type and namespace. Each getter is a switch on
 * the constant that leaves null for any constant it does not list. As a result, NONE yields no
 * doctype name or public ID, and only the four constants backed by the private URI constants yield
 * a system ID. getRenderFormatByDoctypeSystemId reverses getDoctypeSystemId for exactly those four
 * URIs.
 */
package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.laf.RenderFormat;

import java.io.Serializable;

/**
 * Common render formats for XHTML & HTML.
 */
public enum PresetRenderFormat implements RenderFormat, Serializable {
    /**
     * http://www.w3.org/1999/xhtml
     */
    // XML "XHTML 1.0 Strict"
    XHTML_1_0_STRICT,

    /**
     * http://www.w3.org/1999/xhtml
     */
    // XML "XHTML 1.0 Transitional"
    XHTML_1_0_TRANSITIONAL,

    /**
     * SGML "HTML 4.01 Strict"
     */
    HTML_4_01_STRICT,

    /**
     * SGML "HTML 4.01 Transitional"
     */
    HTML_4_01_TRANSITIONAL,

    /**
     * SGML "HTML 4.01 Strict" with no system ID
     */
    HTML_4_01_STRICT_NO_SYSTEM_ID,

    /**
     * SGML "HTML 4.01 Transitional" with no system ID
     */
    HTML_4_01_TRANSITIONAL_NO_SYSTEM_ID,

    /**
     * SGML "HTML 3.2"
     */
    HTML_3_2,

    /**
     * No render format. No Doctype output is generated.
     */
    NONE;

    // =========================================================================
    // Private static final data

    private static final String XHTML_STRICT_URI =
        "http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd";
    /**
     * These four URIs are both the system IDs returned by getDoctypeSystemId and the keys matched
     * by getRenderFormatByDoctypeSystemId, so editing one changes output and lookup together.
     */
    private static final String XHTML_TRANS_URI =
        "http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd";
    private static final String HTML_STRICT_URI = "http://www.w3.org/TR/html4/strict.dtd";
    private static final String HTML_TRANS_URI = "http://www.w3.org/TR/html4/loose.dtd";

    // =========================================================================
    // Interface methods

    public Type getType() {
        // NONE is grouped with the HTML formats, so a format that emits no doctype still reports
        // Type.HTML.
        Type type = null;

        switch (this) {
            case XHTML_1_0_STRICT:
            case XHTML_1_0_TRANSITIONAL: {
                type = Type.XHTML;
                break;
            }

            case HTML_4_01_STRICT:
            case HTML_4_01_TRANSITIONAL:
            case HTML_4_01_STRICT_NO_SYSTEM_ID:
            case HTML_4_01_TRANSITIONAL_NO_SYSTEM_ID:
            case HTML_3_2:
            case NONE: {
                type = Type.HTML;
                break;
            }
        }

        return type;
    }

    public String getDoctypeName() {
        // The XHTML formats use lowercase "html" as the root name because XML names are
        // case-sensitive, while the SGML formats use "HTML"; NONE yields null.
        String value = null;

        switch (this) {
            case XHTML_1_0_STRICT:
            case XHTML_1_0_TRANSITIONAL: {
                value = "html";

                break;
            }

            case HTML_4_01_STRICT:
            case HTML_4_01_TRANSITIONAL:
            case HTML_4_01_STRICT_NO_SYSTEM_ID:
            case HTML_4_01_TRANSITIONAL_NO_SYSTEM_ID:
            case HTML_3_2: {
                value = "HTML";

                break;
            }

            case NONE: {
                value = null;

                break;
            }
        }

        return value;
    }

    /**
     * Strict and its NO_SYSTEM_ID variant share a public ID, as do the two Transitional forms, and
     * NONE stays null. For example, HTML_4_01_TRANSITIONAL_NO_SYSTEM_ID gives "-//W3C//DTD HTML
     * 4.01 Transitional//EN" here but null from getDoctypeSystemId.
     */
    public String getDoctypePublicId() {
        String value = null;

        switch (this) {
            case XHTML_1_0_STRICT: {
                value = "-//W3C//DTD XHTML 1.0 Strict//EN";

                break;
            }

            case XHTML_1_0_TRANSITIONAL: {
                value = "-//W3C//DTD XHTML 1.0 Transitional//EN";

                break;
            }

            case HTML_4_01_STRICT:
            case HTML_4_01_STRICT_NO_SYSTEM_ID: {
                value = "-//W3C//DTD HTML 4.01//EN";

                break;
            }

            case HTML_4_01_TRANSITIONAL:
            case HTML_4_01_TRANSITIONAL_NO_SYSTEM_ID: {
                value = "-//W3C//DTD HTML 4.01 Transitional//EN";

                break;
            }

            case HTML_3_2: {
                value = "-//W3C//DTD HTML 3.2 Final//EN";

                break;
            }
        }

        return value;
    }

    public String getDoctypeSystemId() {
        // Only four constants get a URI; HTML_3_2, both NO_SYSTEM_ID variants and NONE return
        // null, which is what sets the NO_SYSTEM_ID constants apart from their counterparts.
        String value = null;

        switch (this) {
            case XHTML_1_0_STRICT: {
                value = XHTML_STRICT_URI;

                break;
            }

            case XHTML_1_0_TRANSITIONAL: {
                value = XHTML_TRANS_URI;

                break;
            }

            case HTML_4_01_STRICT: {
                value = HTML_STRICT_URI;

                break;
            }

            case HTML_4_01_TRANSITIONAL: {
                value = HTML_TRANS_URI;

                break;
            }
        }

        return value;
    }

    /**
     * Returns a RenderFormat object for a supported/known doctype system ID or null if it cannot be
     * found.
     */
    public static RenderFormat getRenderFormatByDoctypeSystemId(String doctypeUri) {
        // doctypeUri must be non-null because equals is called on it. Matching is exact and
        // case-sensitive, so a URI that differs only in case or trailing whitespace returns null.
        // HTML_3_2 and the NO_SYSTEM_ID constants can never be returned.
        if (doctypeUri.equals(XHTML_STRICT_URI)) {
            return XHTML_1_0_STRICT;
        }
        else if (doctypeUri.equals(XHTML_TRANS_URI)) {
            return XHTML_1_0_TRANSITIONAL;
        }
        else if (doctypeUri.equals(HTML_STRICT_URI)) {
            return HTML_4_01_STRICT;
        }
        else if (doctypeUri.equals(HTML_TRANS_URI)) {
            return HTML_4_01_TRANSITIONAL;
        }
        return null;
    }

    public String getNamespaceUri() {
        // Only the two XHTML formats have a namespace; every HTML format and NONE returns null.
        String value = null;

        switch (this) {
            case XHTML_1_0_STRICT:
            case XHTML_1_0_TRANSITIONAL: {
                value = "http://www.w3.org/1999/xhtml";

                break;
            }
        }

        return value;
    }

    /**
     * Always returns null.
     */
    public String getSchemaSystemId() {
        return null;
    }
}
