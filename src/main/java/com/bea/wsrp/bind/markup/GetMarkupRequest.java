package com.bea.wsrp.bind.markup;

import com.bea.wsrp.bind.IPortletContextHolder;
import com.bea.wsrp.model.IPortletContext;
import com.bea.wsrp.model.markup.IMarkupParams;
import com.bea.wsrp.model.markup.IRuntimeContext;

import org.w3c.dom.Element;

/**
 * The body of getMarkup: registrationContext, portletContext, runtimeContext, userContext and
 * markupParams. The parts are added by the add methods; the get methods return null while a
 * part is absent. The bodies of the other markup operations extend this one.
 */
public class GetMarkupRequest extends AbstractRequest implements IPortletContextHolder {
    /**
     * Schema order of the parts of getMarkup and the operations that extend it.
     */
    private static final String[] ORDER = {
        "registrationContext", "portletContext", "runtimeContext", "userContext", "markupParams",
        "interactionParams", "eventParams", "resourceParams", "extensions"};

    public GetMarkupRequest() {
        // The same as a body of another markup operation, named getMarkup.
        this("getMarkup");
    }

    public GetMarkupRequest(Element body) {
        // Wraps a body that was received. No part is added here.
        super(body, ORDER);
    }

    /**
     * A new empty body of another markup operation.
     */
    protected GetMarkupRequest(String localName) {
        // Subclasses pass their own operation name and share ORDER. ORDER holds the parts of every
        // markup operation, and a part an operation lacks is simply never added.
        super(localName, ORDER);
    }

    public IPortletContext getPortletContext() {
        // The view is built on this body and finds its child by name, so it sees the element that
        // is there when it is used.
        return getChild("portletContext") == null ? null : new PortletContextImpl(this);
    }

    public IPortletContext addPortletContext() {
        // Because addPart returns this body, calling it twice yields two views of the same single
        // portletContext.
        return new PortletContextImpl(addPart("portletContext"));
    }

    public IRuntimeContext getRuntimeContext() {
        return getChild("runtimeContext") == null ? null : new RuntimeContextImpl(this);
    }

    public IRuntimeContext addRuntimeContext() {
        return new RuntimeContextImpl(addPart("runtimeContext"));
    }

    public IMarkupParams getMarkupParams() {
        return getChild("markupParams") == null ? null : new MarkupParamsImpl(this);
    }

    public IMarkupParams addMarkupParams() {
        return new MarkupParamsImpl(addPart("markupParams"));
    }

    /**
     * Adds the named part unless it is there, and returns this body for the part's view.
     */
    protected GetMarkupRequest addPart(String name) {
        // The check makes every add method idempotent: no part is written twice.
        if (getChild(name) == null) {
            addChild(name);
        }
        // Returning the body lets the add methods pass it straight to view constructors that take
        // the parent.
        return this;
    }
}
