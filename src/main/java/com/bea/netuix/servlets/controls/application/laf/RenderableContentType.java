/*
 * Enumerates the response content types the renderer handles, converts each to its MIME string,
 * and classifies it as XHTML-capable, HTML-capable or both. canonicalValueOf matches a header
 * value against each constant's toCanonicalString, so the two stay in step.
 */
package com.bea.netuix.servlets.controls.application.laf;

/**
 * @exclude
 */
public enum RenderableContentType {
    TEXT_HTML,
    TEXT_XML,
    APPLICATION_XHTML_PLUS_XML,
    APPLICATION_XML;

    public String toCanonicalString() {
        String value = null;

        switch (this) {
            case TEXT_HTML: {
                value = "text/html";
                break;
            }

            case TEXT_XML: {
                value = "text/xml";
                break;
            }

            case APPLICATION_XHTML_PLUS_XML: {
                value = "application/xhtml+xml";
                break;
            }

            case APPLICATION_XML: {
                value = "application/xml";
                break;
            }
        }

        return value;
    }

    /**
     * TEXT_HTML is the only constant that is not XHTML; APPLICATION_XHTML_PLUS_XML is true here
     * and also in isHtmlContentType.
     */
    public boolean isXhtmlContentType() {
        boolean value = false;

        switch (this) {
            case TEXT_XML:
            case APPLICATION_XHTML_PLUS_XML:
            case APPLICATION_XML: {
                value = true;
                break;
            }

            default: {
                value = false;
            }
        }

        return value;
    }

    /**
     * Only TEXT_HTML and APPLICATION_XHTML_PLUS_XML count as HTML, so TEXT_XML and APPLICATION_XML
     * are XHTML-only.
     */
    public boolean isHtmlContentType() {
        boolean value = false;

        switch (this) {
            case TEXT_HTML:
            case APPLICATION_XHTML_PLUS_XML: {
                value = true;
                break;
            }

            default: {
                value = false;
            }
        }

        return value;
    }

    /**
     * Fetches the canonical enum value for the supplied content type header value.
     *
     * @param contentType the content type header value.
     */
    public static RenderableContentType canonicalValueOf(final String contentType) {
        // contentType must be non-null. Comparison is exact, so a header with parameters such as
        // "text/html; charset=UTF-8", or with different casing, returns null.
        RenderableContentType value = null;

        if (contentType.equals(TEXT_HTML.toCanonicalString())) {
            value = TEXT_HTML;
        }

        if (contentType.equals(TEXT_XML.toCanonicalString())) {
            value = TEXT_XML;
        }
        else if (contentType.equals(APPLICATION_XHTML_PLUS_XML.toCanonicalString())) {
            value = APPLICATION_XHTML_PLUS_XML;
        }
        else if (contentType.equals(APPLICATION_XML.toCanonicalString())) {
            value = APPLICATION_XML;
        }

        return value;
    }
}
