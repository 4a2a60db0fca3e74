/*
 * Adds interactionParams to the getMarkup body. addPart creates the part at most once, so
 * addInteractionParams can be called again to get the same params, and getInteractionParams gives
 * null while the part is absent.
 */
package com.bea.wsrp.bind.markup;

import com.bea.wsrp.model.markup.IInteractionParams;

import org.w3c.dom.Element;

/**
 * The body of performBlockingInteraction: what getMarkup carries, plus interactionParams.
 */
public class PerformBlockingInteractionRequest extends GetMarkupRequest {
    public PerformBlockingInteractionRequest() {
        super("performBlockingInteraction");
    }

    public PerformBlockingInteractionRequest(Element body) {
        super(body);
    }

    public IInteractionParams getInteractionParams() {
        return getChild("interactionParams") == null ? null : new InteractionParamsImpl(this);
    }

    public IInteractionParams addInteractionParams() {
        return new InteractionParamsImpl(addPart("interactionParams"));
    }
}
