package com.bea.wsrp.ext.holders;

import com.bea.wsrp.util.DomUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * An XML element carried as a payload (of an event, or as request or response state). It is
 * serializable: the element travels as its XML text.
 */
public class XmlPayload implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * DOM elements are not serializable, so writeObject sends the XML text instead.
     */
    private transient Element payload;

    public XmlPayload(Element payload) {
        this.payload = payload;
    }

    public Element getPayload() {
        return payload;
    }

    public String toString() {
        return payload == null ? "null" : DomUtils.toString(payload);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Must stay before the extra object, matching the read order in readObject.
        out.defaultWriteObject();
        // A null element is written as null and read back as null.
        out.writeObject(payload == null ? null : DomUtils.toString(payload));
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String xml = (String) in.readObject();
        // Parses a new element on read. It is not the same element object that was written.
        payload = xml == null ? null : DomUtils.parse(xml);
    }
}
