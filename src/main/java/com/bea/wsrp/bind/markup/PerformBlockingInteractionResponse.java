package com.bea.wsrp.bind.markup;

import com.bea.wsrp.ext.holders.InteractionResponseState;
import com.bea.wsrp.ext.holders.XmlPayload;
import com.bea.wsrp.model.markup.IUpdateResponse;

import org.w3c.dom.Element;

/**
 * The body of a performBlockingInteraction answer: an updateResponse or a redirectURL. The
 * interaction response state is an extension.
 */
public class PerformBlockingInteractionResponse extends AbstractResponse {
    /**
     * Child names in schema order. updateResponse comes before redirectURL.
     */
    private static final String[] ORDER = {"updateResponse", "redirectURL", "extensions"};

    /**
     * Extension name of the interaction response state.
     */
    private static final String INTERACTION_RESPONSE_STATE = "interactionResponseState";

    public PerformBlockingInteractionResponse() {
        // The same as a body of another answer, named performBlockingInteractionResponse.
        this("performBlockingInteractionResponse");
    }

    public PerformBlockingInteractionResponse(Element body) {
        super(body, ORDER);
    }

    /**
     * A new empty body of another answer that carries the same.
     */
    protected PerformBlockingInteractionResponse(String localName) {
        // Subclasses pass their own name and share this order.
        super(localName, ORDER);
    }

    /**
     * The update response, or null. It is an {@link UpdateResponse}, and so a GetMarkupResponse.
     */
    public IUpdateResponse getUpdateResponse() {
        // A new view on every call, built on this body.
        return getChild("updateResponse") == null ? null : new UpdateResponse(this);
    }

    /**
     * Adds the update response, or returns the one there is.
     */
    public IUpdateResponse addUpdateResponse() {
        // The check means repeated calls add at most one updateResponse.
        if (getChild("updateResponse") == null) {
            addChild("updateResponse");
        }
        return new UpdateResponse(this);
    }

    public String getRedirectUrl() {
        // The element is named redirectURL, with capitals, unlike the method.
        return getChildText("redirectURL");
    }

    public void setRedirectUrl(String redirectUrl) {
        setChildText("redirectURL", redirectUrl);
    }

    public Object getInteractionResponseState() {
        // Returns Object, so the caller tests which type was stored.
        return getExtensionState(INTERACTION_RESPONSE_STATE);
    }

    /**
     * Unlike the request state, there is no Serializable overload here. Only these two types can
     * be set.
     */
    public void setInteractionResponseState(InteractionResponseState interactionResponseState) {
        setExtensionState(INTERACTION_RESPONSE_STATE, interactionResponseState);
    }

    public void setInteractionResponseState(XmlPayload xmlPayload) {
        setExtensionState(INTERACTION_RESPONSE_STATE, xmlPayload);
    }
}
