/*
 * Views the eventParams child of a handleEvents body. The state change, mode and window state are
 * child texts, and the events are EventImpl views over the events children.
 */
package com.bea.wsrp.bind.markup;

import com.bea.wsrp.bind.DomBean;
import com.bea.wsrp.model.markup.IEvent;
import com.bea.wsrp.model.markup.PortletStateChange;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The eventParams of handleEvents: portletStateChange, the portlet's mode and window state, and
 * the events.
 */
public class EventParamsImpl extends DomBean {
    private static final String[] ORDER = {
        "portletStateChange", "mode", "windowState", "events", "extensions"};

    public EventParamsImpl(DomBean parent) {
        super(parent, "eventParams", ORDER);
    }

    public PortletStateChange getPortletStateChange() {
        // Uses the parser shared with InteractionParamsImpl, so a missing or unrecognised value
        // reads as null instead of throwing.
        return InteractionParamsImpl.toPortletStateChange(getChildText("portletStateChange"));
    }

    public void setPortletStateChange(PortletStateChange portletStateChange) {
        // Writes the constant's name, which is what the getter parses back; null is passed on as a
        // null text.
        setChildText("portletStateChange",
                     portletStateChange == null ? null : portletStateChange.name());
    }

    public String getMode() {
        return getChildText("mode");
    }

    public void setMode(String mode) {
        setChildText("mode", mode);
    }

    public String getWindowState() {
        return getChildText("windowState");
    }

    public void setWindowState(String windowState) {
        setChildText("windowState", windowState);
    }

    /**
     * The events in their order; empty when there are none.
     */
    public List<IEvent> getEvents() {
        // Builds a new list on each call. Its EventImpl elements are live views, but adding to or
        // removing from the list itself changes nothing.
        List<IEvent> events = new ArrayList<IEvent>();
        for (Element event : getChildren("events")) {
            events.add(new EventImpl(event));
        }
        return events;
    }

    public IEvent addEvent() {
        // Appends one more events element on each call; clearEvents removes them all.
        return new EventImpl(addChild("events"));
    }

    public void clearEvents() {
        removeChildren("events");
    }
}
