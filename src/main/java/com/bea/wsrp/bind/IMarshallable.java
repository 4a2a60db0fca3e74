package com.bea.wsrp.bind;

import org.w3c.dom.Element;

/**
 * A message body that can be written into the body element of a SOAP message.
 */
public interface IMarshallable {
    /**
     * Appends the content of this body as children of the given element, in the element's
     * namespace and in the WSRP version that namespace stands for.
     */
    void writeTo(Element parent);
}
