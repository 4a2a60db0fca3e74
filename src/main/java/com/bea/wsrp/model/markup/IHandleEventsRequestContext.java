package com.bea.wsrp.model.markup;

import com.bea.netuix.events.Event;

import java.util.List;

/**
 * A handleEvents call as interceptors see it.
 */
public interface IHandleEventsRequestContext extends IGetMarkupRequestContext {
    PortletStateChange getPortletStateChange();

    void setPortletStateChange(PortletStateChange portletStateChange);

    /**
     * The events sent, as portal events.
     */
    List<Event> getEvents();

    /**
     * Replaces the events sent; events that cannot be sent to a producer are left out.
     */
    void setEvents(List<Event> events);

    String getPortletDefinitionLabel();

    void setPortletDefinitionLabel(String definitionLabel);
}
