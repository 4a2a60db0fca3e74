/*
 * Views the clientData child of a parent view; userAgent is a plain child, while the request verb
 * is a requestVerb element inside the extensions child, in the extension namespace.
 */
package com.bea.wsrp.bind.markup;

import com.bea.wsrp.bind.DomBean;
import com.bea.wsrp.model.markup.IClientData;

/**
 * The clientData of the markup params: userAgent, and the request verb as an extension.
 */
public class ClientDataImpl extends DomBean implements IClientData {
    private static final String[] ORDER = {"userAgent", "clientAttributes", "extensions"};

    public ClientDataImpl(DomBean parent) {
        super(parent, "clientData", ORDER);
    }

    public String getUserAgent() {
        return getChildText("userAgent");
    }

    public void setUserAgent(String userAgent) {
        setChildText("userAgent", userAgent);
    }

    public String getRequestVerb() {
        return getExtensionText("requestVerb");
    }

    public void setRequestVerb(String requestVerb) {
        // Null removes requestVerb, and the extensions child as well once it is empty.
        setExtensionText("requestVerb", requestVerb);
    }
}
