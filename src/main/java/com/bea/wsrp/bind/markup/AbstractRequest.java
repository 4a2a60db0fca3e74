package com.bea.wsrp.bind.markup;

import com.bea.wsrp.bind.DomBean;
import com.bea.wsrp.bind.IMarshallable;
import com.bea.wsrp.bind.IRegistrationUserContextHolder;
import com.bea.wsrp.model.IMutableRegistrationContext;
import com.bea.wsrp.model.markup.IUserContext;

import org.w3c.dom.Element;

/**
 * The body of a request to a producer, with its registrationContext and userContext.
 */
public abstract class AbstractRequest extends DomBean
    implements IMarshallable, IRegistrationUserContextHolder {

    /**
     * A new empty body.
     */
    protected AbstractRequest(String localName, String[] childOrder) {
        super(newBody(localName), childOrder);
    }

    /**
     * A body read from a message; the element is copied.
     */
    protected AbstractRequest(Element body, String[] childOrder) {
        // The body is copied, so changing this request leaves the message it was read from
        // unchanged.
        super(importBody(body), childOrder);
    }

    public IMutableRegistrationContext getRegistrationContext() {
        // A new view on each call; the values live in the element, so all views share them.
        return new RegistrationContextImpl(this);
    }

    public IUserContext getUserContext() {
        return new UserContextImpl(this);
    }
}
