/*
 * Tests check how the consumer reads Java-serialized data from a producer. serialize turns a value
 * into bytes, and event wraps those bytes as the binary payload of a generic event named hello. A
 * String payload comes back as a GenericEventImpl holding the object, while a URI payload comes
 * back as a RawGenericEventImpl that holds only the original bytes. For markup request state, a
 * String reads back, but a URI makes the getter throw IllegalStateException.
 */
package com.bea.wsrp.consumer.markup;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.bea.netuix.events.internal.GenericEventImpl;
import com.bea.netuix.events.internal.RawGenericEventImpl;
import com.bea.wsrp.bind.markup.GetMarkupRequest;
import com.bea.wsrp.bind.markup.PerformBlockingInteractionResponse;
import com.bea.wsrp.bind.markup.UpdateResponse;
import com.bea.wsrp.model.markup.IEvent;
import com.bea.wsrp.model.markup.IMarkupParams;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URI;

import org.junit.jupiter.api.Test;

/**
 * Binary event payloads and Java states from a producer are read only into the classes that the
 * payload filter admits.
 */
class RemotePayloadTest {

    private static byte[] serialize(Serializable value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream in try-with-resources flushes it before the bytes are taken.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        return bytes.toByteArray();
    }

    private static IEvent event(byte[] payload) {
        // The event is created through an update response of a new interaction response.
        IEvent event = ((UpdateResponse) new PerformBlockingInteractionResponse().addUpdateResponse()).addEvent();
        event.setEventName("hello");
        event.setEventType("generic");
        event.addEventPayload().setBinary(payload);
        return event;
    }

    @Test
    void eventPayloadOfAnotherClassIsPassedOnRaw() throws Exception {
        GenericEventImpl known = (GenericEventImpl) HandleEventsService.populateIncomingEvent(
            event(serialize("text")));
        assertEquals("text", known.getPayload());

        byte[] other = serialize(URI.create("urn:x"));
        RawGenericEventImpl raw = (RawGenericEventImpl) HandleEventsService.populateIncomingEvent(event(other));
        assertNull(raw.getPayload());
        // The raw event keeps the exact bytes that were received, not a re-serialized copy.
        assertArrayEquals(other, (byte[]) raw.getRawPayload());
    }

    @Test
    void javaStateOfAnotherClassIsRefused() {
        IMarkupParams params = new GetMarkupRequest().addMarkupParams();
        params.setMarkupRequestState("text");
        assertEquals("text", params.getMarkupRequestState());

        // The setter accepts the URI; only reading the state back refuses it.
        params.setMarkupRequestState(URI.create("urn:x"));
        assertThrows(IllegalStateException.class, params::getMarkupRequestState);
    }
}
