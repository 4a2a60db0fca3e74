package com.bea.wsrp.bind.markup;

import com.bea.wsrp.bind.DomBean;
import com.bea.wsrp.ext.holders.MarkupResponseState;
import com.bea.wsrp.ext.holders.XmlPayload;
import com.bea.wsrp.model.markup.IMarkupContext;

import org.w3c.dom.Element;

/**
 * The body of a getMarkup answer: markupContext and sessionContext. The markup response state
 * is an extension of the markup context.
 */
public class GetMarkupResponse extends AbstractResponse {
    /**
     * Child names in schema order for a getMarkup answer.
     */
    private static final String[] ORDER = {"markupContext", "sessionContext", "extensions"};

    /**
     * Extension name under which the state is kept in the markup context.
     */
    private static final String MARKUP_RESPONSE_STATE = "markupResponseState";

    public GetMarkupResponse() {
        super("getMarkupResponse", ORDER);
    }

    public GetMarkupResponse(Element body) {
        super(body, ORDER);
    }

    /**
     * A part of another answer that carries what a getMarkup answer carries.
     */
    protected GetMarkupResponse(DomBean parent, String name, String[] childOrder) {
        // For an element nested in another answer. The caller supplies that element's own child
        // order.
        super(parent, name, childOrder);
    }

    public IMarkupContext getMarkupContext() {
        return getChild("markupContext") == null ? null : new MarkupContextImpl(this);
    }

    /**
     * Adds the markup context, or returns the one there is.
     */
    public IMarkupContext addMarkupContext() {
        // Without the check, repeated calls could add a second markupContext.
        if (getChild("markupContext") == null) {
            addChild("markupContext");
        }
        return new MarkupContextImpl(this);
    }

    /**
     * The state, an {@link XmlPayload} or the object the producer set; null without a markup
     * context.
     */
    public Object getMarkupResponseState() {
        // The check comes first so that reading never creates a markup context.
        return getChild("markupContext") == null ? null
            : new MarkupContextImpl(this).getState(MARKUP_RESPONSE_STATE);
    }

    /**
     * Writing the state creates the markup context when it is absent. The cast holds because
     * addMarkupContext always returns a MarkupContextImpl.
     */
    public void setMarkupResponseState(XmlPayload xmlPayload) {
        ((MarkupContextImpl) addMarkupContext()).setState(MARKUP_RESPONSE_STATE, xmlPayload);
    }

    public void setMarkupResponseState(MarkupResponseState markupResponseState) {
        ((MarkupContextImpl) addMarkupContext()).setState(MARKUP_RESPONSE_STATE,
                                                          markupResponseState);
    }
}
