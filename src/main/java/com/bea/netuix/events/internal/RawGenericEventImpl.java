/*
 * Turns a remote event into a local event and back again. A binary payload is kept as raw bytes,
 * and an object payload is wrapped in an XmlPayload and stored as the ordinary payload. getPayload
 * turns the bytes into an object only when first asked and keeps the result. marshal copies the
 * name, type, source labels and payload onto an outgoing event.
 */
package com.bea.netuix.events.internal;

import com.bea.netuix.events.GenericEvent;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.p13n.util.debug.Debug;
import com.bea.wsrp.ext.holders.XmlPayload;
import com.bea.wsrp.model.markup.IEvent;
import com.bea.wsrp.model.markup.IEventPayload;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class RawGenericEventImpl extends CustomEventImpl implements GenericEvent, IRemotableEvent {

    private static final Debug debug
        = Debug.getInstance(RawGenericEventImpl.class);

    private byte[] rawPayload;
    private String eventType;

    public RawGenericEventImpl() {
    }

    public RawGenericEventImpl(IEvent _event) {
        super(_event);

        setName(_event.getEventName());
        this.eventType = _event.getEventType();

        // If the incoming event has both an object and binary content, only the object is kept.
        // With neither, no payload is set.
        if ( _event.getEventPayload() != null ) {
            if ( _event.getEventPayload().getObject() != null ) {
                XmlPayload xmlPayload = new XmlPayload ( _event.getEventPayload().getObject() );
                setRawPayload(xmlPayload);
            } else if ( _event.getEventPayload().getBinary() != null ) {
                setRawPayload(_event.getEventPayload().getBinary());
            }
        }
    }

    public Serializable getPayload() {
        // Once the bytes are read, the object is stored in the superclass, so later calls skip
        // this step. On failure that stays null, so each later call tries again and logs again.
        if (super.getPayload() == null && rawPayload != null) {
            try {
                ObjectInputStream ois = new ObjectInputStream(
                    new ByteArrayInputStream(rawPayload));
                // The filter is set before readObject, so it applies to every class read from the
                // stream.
                ois.setObjectInputFilter(PAYLOAD_FILTER);
                Serializable payload = (Serializable) ois.readObject();
                super.setPayload(payload);
            }
            catch (Throwable t) {
                if (debug.ON) debug.out(t);
                NetUIxLoggerFactory.getLogger().unableToDeserializePayload(
                    t);
            }
        }
        return super.getPayload();
    }


    public void setRawPayload (byte[] rawPayload) {
        this.rawPayload = rawPayload;
    }

    public void setRawPayload(XmlPayload xmlPayload) {
        super.setPayload(xmlPayload);
    }

    /**
     * Bytes come first. A payload set as a plain object, not an XmlPayload, gives null here.
     */
    public Object getRawPayload() {

        if ( rawPayload != null ) {
            return rawPayload;
        } else if ( super.getPayload() instanceof XmlPayload ) {
            return super.getPayload();
        } else {
            return null;
        }
    }

    public void marshal(IEvent to) {
        to.setEventName(getName());
        to.setEventType ( this.eventType );

        to.setSourceDefinitionLabel(getSourcePortletDefinition());
        to.setSourceInstanceLabel(getSourcePortletInstance());
        // Raw bytes are sent unchanged without being read into an object.
        if (rawPayload != null) {

            IEventPayload eventPayload = to.addEventPayload();
            eventPayload.setBinary ( rawPayload );

        }
        else if (getPayload() != null) {
            marshalPayload(to, getPayload());
        }
    }



}
