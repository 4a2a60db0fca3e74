package com.bea.wsrp.model.markup;

/**
 * Content a producer returns: its MIME type and either text or bytes, and whether it holds
 * wsrp_rewrite URLs the consumer has to rewrite.
 */
public interface IMimeResponse {
    /**
     * The MIME type, possibly with a charset parameter.
     */
    String getMimeType();

    /**
     * The content as text, or null when it came as bytes or not at all.
     */
    String getItemString();

    /**
     * The content as bytes, or null when it came as text or not at all.
     */
    byte[] getItemBinary();

    /**
     * True when the content holds wsrp_rewrite URLs that the consumer has to rewrite before
     * passing it on.
     */
    boolean isRequiresRewriting();
}
