package com.bea.wsrp.model.markup;

/**
 * A portal event sent to or received from a producer.
 */
public interface IEvent {
    String getEventName();

    void setEventName(String eventName);

    /**
     * The kind of event, e.g. "generic", "custom", "pageflow", "modeChange".
     */
    String getEventType();

    void setEventType(String eventType);

    String getSourceDefinitionLabel();

    void setSourceDefinitionLabel(String sourceDefinitionLabel);

    String getSourceInstanceLabel();

    void setSourceInstanceLabel(String sourceInstanceLabel);

    /**
     * The payload, or null when the event has none.
     */
    IEventPayload getEventPayload();

    /**
     * Counterpart of getEventPayload, which returns null when the event has no payload.
     */
    IEventPayload addEventPayload();
}
