package com.bea.wsrp.model.markup;

/**
 * The markup a producer returns for getMarkup (or with an update response).
 */
public interface IMarkupContext extends IMimeResponse {
    /**
     * Where the markup is: in this context or its attachment (inline), or streamed directly to
     * the client by the producer's local proxy (stream).
     */
    enum MarkupRef {
        /**
         * With stream the markup is not held in this context, so the item getters of IMimeResponse
         * may both return null.
         */
        inline, stream
    }

    void setMimeType(String mimeType);

    /**
     * Text and bytes are the two forms of the content, and IMimeResponse returns null for the form
     * that is absent.
     */
    void setItemString(String itemString);

    void setItemBinary(byte[] itemBinary);

    void setRequiresRewriting(boolean requiresRewriting);

    String getLocale();

    ICacheControl getCacheControl();

    String getPreferredTitle();

    void setPreferredTitle(String preferredTitle);

    /**
     * Never null: inline unless the producer said otherwise.
     */
    MarkupRef getMarkupRef();
}
