package com.bea.wsrp.model.markup;

import org.w3c.dom.Element;

/**
 * The payload of an event: an XML element, or the bytes of a serialized Java object.
 */
public interface IEventPayload {
    /**
     * The XML payload, or null.
     */
    Element getObject();

    /**
     * Sets a copy of the element as the payload.
     */
    void setObject(Element object);

    /**
     * The binary payload, or null.
     */
    byte[] getBinary();

    /**
     * A payload is either an XML element or bytes, and the getter of the absent form returns null.
     */
    void setBinary(byte[] binary);
}
