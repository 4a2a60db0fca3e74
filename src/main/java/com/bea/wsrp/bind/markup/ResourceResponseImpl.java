package com.bea.wsrp.bind.markup;

import com.bea.wsrp.model.IPortletContext;

import org.w3c.dom.Element;

/**
 * The body of a getResource answer: sessionContext, portletContext and the resource itself in
 * resourceContext.
 */
public class ResourceResponseImpl extends AbstractResponse {
    private static final String[] ORDER = {
        "sessionContext", "portletContext", "resourceContext", "extensions"};

    public ResourceResponseImpl() {
        super("getResourceResponse", ORDER);
    }

    public ResourceResponseImpl(Element body) {
        super(body, ORDER);
    }

    /**
     * The new portlet context, or null when it did not change.
     */
    public IPortletContext getPortletContext() {
        // The child is checked first, so a missing context reads as null rather than as an empty
        // bean.
        return getChild("portletContext") == null ? null : new PortletContextImpl(this);
    }

    /**
     * Adds the portlet context, or returns the one there is.
     */
    public IPortletContext addPortletContext() {
        // Added only when absent, so repeated calls leave a single portletContext.
        if (getChild("portletContext") == null) {
            addChild("portletContext");
        }
        return new PortletContextImpl(this);
    }

    /**
     * Never null; its values are null (and false) while the answer has no resource context.
     */
    public MimeResponseImpl getMimeResponse() {
        // Builds a new view over the resourceContext child on every call.
        return new MimeResponseImpl(this, "resourceContext");
    }
}
