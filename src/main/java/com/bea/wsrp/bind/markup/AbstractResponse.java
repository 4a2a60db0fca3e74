package com.bea.wsrp.bind.markup;

import com.bea.wsrp.bind.DomBean;
import com.bea.wsrp.bind.IMarshallable;
import com.bea.wsrp.model.markup.ISessionContext;

import org.w3c.dom.Element;

/**
 * The body of a producer's answer, with its sessionContext. A producer builds it empty and
 * writes it into its message; the consumer reads it from the body element of the message.
 */
public abstract class AbstractResponse extends DomBean implements IMarshallable {
    /**
     * A new empty body.
     */
    protected AbstractResponse(String localName, String[] childOrder) {
        super(newBody(localName), childOrder);
    }

    /**
     * A body read from a message; the element is copied.
     */
    protected AbstractResponse(Element body, String[] childOrder) {
        super(importBody(body), childOrder);
    }

    /**
     * A part of another answer, e.g. the updateResponse of a blocking interaction answer.
     */
    protected AbstractResponse(DomBean parent, String name, String[] childOrder) {
        // The child is looked up in the parent on each access and is created only when a value is
        // written.
        super(parent, name, childOrder);
    }

    public ISessionContext getSessionContext() {
        // Null when absent, so reading never creates a sessionContext.
        return getChild("sessionContext") == null ? null : new SessionContextImpl(this);
    }

    /**
     * Adds the session context, or returns the one there is.
     */
    public ISessionContext addSessionContext() {
        if (getChild("sessionContext") == null) {
            // Added only once; repeated calls return views of the same element.
            addChild("sessionContext");
        }
        return new SessionContextImpl(this);
    }
}
