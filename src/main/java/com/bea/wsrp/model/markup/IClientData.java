package com.bea.wsrp.model.markup;

/**
 * What the consumer tells the producer about the end user's client.
 */
public interface IClientData {
    String getUserAgent();

    void setUserAgent(String userAgent);

    /**
     * The HTTP method of the end user's request (extension).
     */
    String getRequestVerb();

    /**
     * The HTTP method of the end user's request, such as GET or POST.
     */
    void setRequestVerb(String requestVerb);
}
