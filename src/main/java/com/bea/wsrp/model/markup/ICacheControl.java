package com.bea.wsrp.model.markup;

/**
 * How long and for whom the consumer may cache markup.
 */
public interface ICacheControl {
    /**
     * Seconds the markup stays valid; -1 for no limit.
     */
    int getExpires();

    /**
     * "wsrp:perUser" or "wsrp:forAll", or null.
     */
    String getUserScope();

    /**
     * The tag to send back to validate cached markup, or null.
     */
    String getValidateTag();
}
