/*
 * Views the eventPayload child of an event. The object is kept as the single element inside an
 * object wrapper, and the binary form as child bytes.
 */
package com.bea.wsrp.bind.markup;

import com.bea.wsrp.bind.DomBean;
import com.bea.wsrp.model.markup.IEventPayload;
import com.bea.wsrp.util.DomUtils;

import org.w3c.dom.Element;

/**
 * The eventPayload of an event: an XML element inside <code>object</code>, or the bytes of a
 * serialized object as <code>binary</code> (base64).
 */
public class EventPayloadImpl extends DomBean implements IEventPayload {
    private static final String[] ORDER = {"object", "binary", "extensions"};

    public EventPayloadImpl(DomBean parent) {
        super(parent, "eventPayload", ORDER);
    }

    public Element getObject() {
        Element object = getChild("object");
        // The payload is the first child element of the wrapper; an absent wrapper gives null.
        return object == null ? null : DomUtils.getFirstChildElement(object);
    }

    public void setObject(Element object) {
        removeChildren("object");
        if (object != null) {
            Element wrapper = addChild("object");
            // importNode with deep true copies the element and its subtree into this document, so
            // the caller's element stays where it was.
            wrapper.appendChild(wrapper.getOwnerDocument().importNode(object, true));
        }
    }

    public byte[] getBinary() {
        return getChildBinary("binary");
    }

    public void setBinary(byte[] binary) {
        setChildBinary("binary", binary);
    }
}
