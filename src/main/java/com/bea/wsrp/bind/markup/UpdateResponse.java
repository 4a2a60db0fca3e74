package com.bea.wsrp.bind.markup;

import com.bea.wsrp.bind.DomBean;
import com.bea.wsrp.model.IPortletContext;
import com.bea.wsrp.model.markup.IEvent;
import com.bea.wsrp.model.markup.INavigationalContext;
import com.bea.wsrp.model.markup.IUpdateResponse;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The updateResponse of a blocking interaction or handleEvents answer: what a getMarkup answer
 * carries (markup and session context), plus the new portlet context, navigational context,
 * window state and mode, and the events the portlet raised.
 */
public class UpdateResponse extends GetMarkupResponse implements IUpdateResponse {
    /**
     * This list replaces GetMarkupResponse's order. portletContext and navigationalContext sit
     * around markupContext as listed, and events come last before extensions.
     */
    private static final String[] ORDER = {
        "sessionContext", "portletContext", "markupContext", "navigationalContext",
        "newWindowState", "newMode", "events", "extensions"};

    public UpdateResponse(DomBean parent) {
        super(parent, "updateResponse", ORDER);
    }

    public List<IEvent> getEvents() {
        // The list is new on every call. Each EventImpl wraps an events element, so changing an
        // event changes the document.
        List<IEvent> events = new ArrayList<IEvent>();
        for (Element event : getChildren("events")) {
            events.add(new EventImpl(event));
        }
        return events;
    }

    public IEvent addEvent() {
        // Events are appended, so they keep the order in which they were added.
        return new EventImpl(addChild("events"));
    }

    public IPortletContext getPortletContext() {
        return getChild("portletContext") == null ? null : new PortletContextImpl(this);
    }

    /**
     * Adds the portlet context, or returns the one there is.
     */
    public IPortletContext addPortletContext() {
        // Added only when absent, so repeated calls leave a single portletContext.
        if (getChild("portletContext") == null) {
            addChild("portletContext");
        }
        return new PortletContextImpl(this);
    }

    public INavigationalContext getNavigationalContext() {
        return getChild("navigationalContext") == null ? null : new NavigationalContextImpl(this);
    }

    public INavigationalContext addNavigationalContext() {
        // Added only when absent, so repeated calls leave a single navigationalContext.
        if (getChild("navigationalContext") == null) {
            addChild("navigationalContext");
        }
        return new NavigationalContextImpl(this);
    }

    public String getNewWindowState() {
        return getChildText("newWindowState");
    }

    public void setNewWindowState(String newWindowState) {
        setChildText("newWindowState", newWindowState);
    }

    public String getNewMode() {
        return getChildText("newMode");
    }

    public void setNewMode(String newMode) {
        setChildText("newMode", newMode);
    }
}
