/*
 * Moves event payloads between the WSRP markup model and Java objects. extractPayload reads an
 * incoming IEvent: an XML element is wrapped in XmlPayload, otherwise binary bytes are
 * deserialized under PAYLOAD_FILTER. marshalPayload does the reverse onto an outgoing IEvent.
 * Subclasses supply subscription matching and the event type.
 */
package com.bea.netuix.events.internal;

import com.bea.netuix.events.Event;
import com.bea.netuix.events.manager.Subscription;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.wsrp.ext.holders.XmlPayload;
import com.bea.wsrp.model.markup.IEvent;
import com.bea.wsrp.model.markup.IEventPayload;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.w3c.dom.Element;

public abstract class EventInternal implements Event {

    /**
     * The classes a binary payload from a remote party may be read into: the JDK's value and
     * collection types and the portal's own. Any other class is refused before it is created.
     */
    public static final ObjectInputFilter PAYLOAD_FILTER = ObjectInputFilter.Config.createFilter(
            "java.lang.*;java.util.*;java.math.*;java.time.*;com.bea.**;!*");

    public abstract boolean match(Subscription o);

    public abstract EventType getEventType();

    /**
     * Returns null when the payload carries neither an element nor bytes, or when reading fails.
     * The element wins if both are present.
     */
    protected Serializable extractPayload(IEvent event) {
        Serializable payload = null;
        if (event.getEventPayload().getObject() != null) {
            payload = new XmlPayload(event.getEventPayload().getObject());
        } else if (event.getEventPayload().getBinary() != null) {
            // A binary payload is expected to be a serialized java object of a class the filter
            // admits.
            try {
                ObjectInputStream ois = new ObjectInputStream(
                        new ByteArrayInputStream(
                                event.getEventPayload().getBinary()));
                // The filter has to be installed before readObject, since the stream refuses a
                // filter once reading has begun.
                ois.setObjectInputFilter(PAYLOAD_FILTER);
                payload = (Serializable) ois.readObject();

            } catch (Throwable t) {
                NetUIxLoggerFactory.getLogger().unableToDeserializePayload(t);

            }
        }
        return payload;
    }

    /**
     * A non-XmlPayload object, null included, is sent as Java-serialized bytes.
     */
    protected void marshalPayload(IEvent to, Object payload) {
        if (payload instanceof XmlPayload) {
            IEventPayload eventPayload = to.addEventPayload();
            Element element = ((XmlPayload) payload).getPayload();
            eventPayload.setObject(element);
        } else {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(payload);
                // The payload entry is added only after writeObject succeeds. A
                // NotSerializableException therefore leaves the event with no payload.
                IEventPayload eventPayload = to.addEventPayload();
                eventPayload.setBinary(baos.toByteArray());
            } catch (Throwable t) {
                NetUIxLoggerFactory.getLogger().unableToSerializePayload(t);
            }

        }
    }

}
