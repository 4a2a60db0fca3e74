package com.bea.wsrp.bind.markup;

import org.w3c.dom.Element;

/**
 * The body of initCookie: the registration (and the user context, unless empty).
 */
public class InitCookieRequest extends AbstractRequest {
    /**
     * Child names in schema order. The registration comes first.
     */
    private static final String[] ORDER = {"registrationContext", "userContext", "extensions"};

    public InitCookieRequest() {
        // A new empty body. Parts are added by the caller through the base class.
        super("initCookie", ORDER);
    }

    public InitCookieRequest(Element body) {
        super(body, ORDER);
    }
}
