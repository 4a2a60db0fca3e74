/*
 * Drives the events.portal sample over HTTP and checks the rendered markup for the effects of
 * inter-portlet events. It then builds event handlers and events directly, with no server, to test
 * how a subscription matches a source. The server tests add window-state changes or sender
 * parameters to the SENDER window URL and look for the text each receiving portlet writes. The
 * unit tests configure a handler and ask it for a PortletBasedSubscription for the listening
 * definition and instance. They then call match on hand-built events, whose source fields are
 * filled in by pageFlowEvent and facesEvent.
 */
package com.bea.netuix.launch;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bea.netuix.events.internal.FacesEventImpl;
import com.bea.netuix.events.internal.PageFlowEventImpl;
import com.bea.netuix.events.internal.StrutsEventImpl;
import com.bea.netuix.events.manager.PortletBasedSubscription;
import com.bea.netuix.servlets.controls.portlet.events.EventFilter;
import com.bea.netuix.servlets.controls.portlet.events.FacesEventHandler;
import com.bea.netuix.servlets.controls.portlet.events.PageFlowEventHandler;
import com.bea.netuix.servlets.controls.portlet.events.StrutsEventHandler;

import org.junit.jupiter.api.Test;

/**
 * Inter-portlet events of the events.portal sample, and the rules handlers match sources by.
 */
class EventsTest {

    /**
     * Addresses the sender window; tests append a _state value or a sender_ prefixed parameter to
     * it.
     */
    private static final String SENDER = "/events.portal?_nfpb=true&_windowLabel=sender";

    @Test
    void maximizingTheSenderActivatesThePagerPage() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        // The desktop is loaded first on this same client, so the window-state change is sent as a
        // follow-up request on that client.
        client.get("/events.portal");
        String html = client.get(SENDER + "&_state=maximized").body;
        // (?s) lets the pattern cross line breaks; it passes only if the Target tab is the active
        // list item.
        assertTrue(html.matches("(?s).*<li class=\"active\"><a href=\"[^\"]*_pageLabel=target\">Target</a>.*"), html);
        assertTrue(html.contains("Pager page, activated by the sender's maximize."), html);
    }

    @Test
    void minimizingTheSenderPutsTheReceiverInEditModeAndRestoringBack() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        client.get("/events.portal");
        String html = client.get(SENDER + "&_state=minimized").body;
        assertTrue(html.contains("Receiver is in edit mode."), html);
        // Restoring to normal on the same client takes the receiver out of edit mode, back to its
        // view with no color set.
        html = client.get(SENDER + "&_state=normal").body;
        assertTrue(html.contains("Receiver color: none"), html);
    }

    @Test
    void customEventFromTheSendersBackingFileReachesReceiverAndWatcher() throws Exception {
        String html = new PortalServer.Client().get(SENDER + "&sender_color=red").body;
        assertTrue(html.contains("Receiver color: red"), html);
        // the receiver's generic event passes the watcher's instance filter, not its sender-only handler
        assertTrue(html.contains("Watcher notes: [colorShown by receiver]"), html);
    }

    @Test
    void eventNameParameterFiresACustomEventWithoutSource() throws Exception {
        // Only _eventName is given and no window label, so the event reaches the watcher as a
        // custom event with no sender named.
        String html = new PortalServer.Client().get("/events.portal?_nfpb=true&_eventName=ping").body;
        assertTrue(html.contains("Watcher notes: [custom event ping]"), html);
    }

    @Test
    void postedNoticeArrivesAsNotificationEvent() throws Exception {
        String html = new PortalServer.Client().get(SENDER + "&sender_notice=lunch").body;
        assertTrue(html.contains("Watcher notes: [notice lunch]"), html);
    }

    @Test
    void thisWildcardAddsOwnDefinitionToListedOnesAndStarMatchesEveryAction() {
        PageFlowEventHandler handler = new PageFlowEventHandler();
        // With "*" any action matches, as "next" and "begin" both do below.
        handler.setAction("*");
        // "this" adds the listening definition "self" to the listed labels. That is why an event
        // from "self" matches with any instance label.
        handler.setSourceDefinitionWildcard("this");
        // The spaces around the comma do not stop "flowB" from matching below, while "other" is in
        // neither the list nor the wildcard.
        handler.setSourceDefinitionLabels("flowA , flowB");
        PortletBasedSubscription sub = handler.getSubscription("self", "self_1");
        assertTrue(pageFlowEvent("self", "any_label", "next").match(sub));
        assertTrue(pageFlowEvent("flowB", "x", "begin").match(sub));
        assertFalse(pageFlowEvent("other", "x", "begin").match(sub));
    }

    @Test
    void fromSelfInstanceOnlyMatchesOnlyItsOwnInstance() {
        StrutsEventHandler handler = new StrutsEventHandler();
        handler.setAction("save");
        // With this flag set, the listed label "other" admits nothing, and only struts_1 of
        // definition "struts" passes. Changing just the instance to struts_2 makes the same event
        // fail.
        handler.setFromSelfInstanceOnly(true);
        handler.setSourceDefinitionLabels("other");
        PortletBasedSubscription sub = handler.getSubscription("struts", "struts_1");
        StrutsEventImpl own = new StrutsEventImpl();
        own.setSourcePortletDefinition("struts");
        own.setSourcePortletInstance("struts_1");
        own.setAction("save");
        assertTrue(own.match(sub));
        own.setSourcePortletInstance("struts_2");
        assertFalse(own.match(sub));
    }

    @Test
    void eventFiltersLimitSourceInstancesAndNoneDropsTheHandler() {
        FacesEventHandler handler = new FacesEventHandler();
        handler.setEvent("chosen");
        handler.setSourceDefinitionWildcard("any");
        // Filterable lets child EventFilters narrow the "any" wildcard. Here the filter cuts it to
        // instance faces_1, so faces_2 fails although definition and event name are equal.
        handler.setFilterable(true);
        EventFilter filter = new EventFilter();
        filter.setSourceInstanceLabels("faces_1");
        handler.addChild(filter);
        PortletBasedSubscription sub = handler.getSubscription("me", "me_1");
        assertTrue(facesEvent("faces_1").match(sub));
        assertFalse(facesEvent("faces_2").match(sub));

        EventFilter none = new EventFilter();
        // Adding a filter whose instance wildcard is "none" makes getSubscription return null, so
        // the handler subscribes to nothing.
        none.setSourceInstanceWildcard("none");
        handler.addChild(none);
        assertNull(handler.getSubscription("me", "me_1"));
    }

    /**
     * Sets the three fields the PageFlowEventHandler subscription compares: source definition,
     * source instance and action.
     */
    private static PageFlowEventImpl pageFlowEvent(String definition, String instance, String action) {
        PageFlowEventImpl event = new PageFlowEventImpl();
        event.setSourcePortletDefinition(definition);
        event.setSourcePortletInstance(instance);
        event.setAction(action);
        return event;
    }

    /**
     * The definition and event name are fixed to "faces" and "chosen", the name the handler
     * listens for, so only the instance decides a match.
     */
    private static FacesEventImpl facesEvent(String instance) {
        FacesEventImpl event = new FacesEventImpl();
        event.setSourcePortletDefinition("faces");
        event.setSourcePortletInstance(instance);
        event.setEventName("chosen");
        return event;
    }
}
