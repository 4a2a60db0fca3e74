/*
 * Wraps one events element and reads or writes its parts as child texts by name. The payload is a
 * separate view over the eventPayload child. Each getter reads the element's current content, so
 * changes made through another view of the same element show up here.
 */
package com.bea.wsrp.bind.markup;

import com.bea.wsrp.bind.DomBean;
import com.bea.wsrp.model.markup.IEvent;
import com.bea.wsrp.model.markup.IEventPayload;

import org.w3c.dom.Element;

/**
 * One events element of the event params or of an update response.
 */
public class EventImpl extends DomBean implements IEvent {
    /**
     * Child names in schema order, handed to DomBean along with the element.
     */
    private static final String[] ORDER = {
        "eventName", "eventType", "sourceDefinitionLabel", "sourceInstanceLabel", "eventPayload",
        "extensions"};

    public EventImpl(Element element) {
        super(element, ORDER);
    }

    public String getEventName() {
        return getChildText("eventName");
    }

    public void setEventName(String eventName) {
        setChildText("eventName", eventName);
    }

    public String getEventType() {
        return getChildText("eventType");
    }

    public void setEventType(String eventType) {
        setChildText("eventType", eventType);
    }

    public String getSourceDefinitionLabel() {
        return getChildText("sourceDefinitionLabel");
    }

    public void setSourceDefinitionLabel(String sourceDefinitionLabel) {
        setChildText("sourceDefinitionLabel", sourceDefinitionLabel);
    }

    public String getSourceInstanceLabel() {
        return getChildText("sourceInstanceLabel");
    }

    public void setSourceInstanceLabel(String sourceInstanceLabel) {
        setChildText("sourceInstanceLabel", sourceInstanceLabel);
    }

    public IEventPayload getEventPayload() {
        // Checks for the child first, so an event without a payload gives null instead of a view
        // of nothing.
        return getChild("eventPayload") == null ? null : new EventPayloadImpl(this);
    }

    /**
     * Adds the payload, or returns the one there is.
     */
    public IEventPayload addEventPayload() {
        // Adding only when absent makes the call repeatable: a second call returns a view of the
        // same eventPayload and never writes a second one.
        if (getChild("eventPayload") == null) {
            addChild("eventPayload");
        }
        return new EventPayloadImpl(this);
    }
}
