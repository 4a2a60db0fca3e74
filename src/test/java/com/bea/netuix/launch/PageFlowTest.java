/*
 * Drives the page flow portlet of adapters.portal, naming each action in the URL-encoded
 * pageflow_actionOverride parameter; %2Fm%2Fnext stands for /m/next. Tests that depend on the
 * flow's state send their requests in order on one client. The checks read the begin page,
 * greetings, links, an event list and error text from the returned HTML.
 */
package com.bea.netuix.launch;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The page flow portlet of the adapters.portal sample (m.MController at /m/MController.jpf).
 */
class PageFlowTest {

    /**
     * Ends with the parameter name and "=", so callers append only the encoded action.
     */
    static final String POSTBACK = "/adapters.portal?_nfpb=true&_windowLabel=pageflow&pageflow_actionOverride=";

    @Test
    void portletShowsTheBeginPage() throws Exception {
        String html = PortalServer.get("/adapters.portal").body;
        assertTrue(html.contains("<p>Page flow begin page.</p>"), html);
        assertTrue(html.contains("<p>Skin: /framework/skins/default</p>"), html);
        assertTrue(html.contains("_windowLabel=pageflow&amp;pageflow_actionOverride=%2Fm%2Fnext\""), html);
    }

    @Test
    void postbackRunsTheActionAndThePageFlowKeepsItsState() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        String html = client.post(POSTBACK + "%2Fm%2Fnext", "pageflowname", "Ada").body;
        // The first post on this client gives count 1. The second gives 2, and the plain desktop
        // request after it still shows Bob and 2, so the flow's state outlives the action request.
        assertTrue(html.contains("hello, Ada! Greetings so far: 1."), html);
        assertTrue(html.contains("<li>Received page flow action next from pageflow</li>"), html);
        html = client.post(POSTBACK + "%2Fm%2Fnext", "pageflowname", "Bob").body;
        assertTrue(html.contains("hello, Bob! Greetings so far: 2."), html);
        html = client.get("/adapters.portal").body;
        assertTrue(html.contains("hello, Bob! Greetings so far: 2."), html);
    }

    @Test
    void linksOfThePagesBecomePostbacks() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        String html = client.get(POSTBACK + "%2Fm%2Fnext").body;
        // The Back links are rewritten to actionOverride postbacks; the helper variant also keeps
        // _pageLabel.
        assertTrue(html.contains("pageflow_actionOverride=%2Fm%2Fback\">Back</a>"), html);
        assertTrue(html.contains("pageflow_actionOverride=%2Fm%2Fback&_pageLabel=adaptersHome\">Back (helper)</a>"), html);
        // NULL_ACTION with pageflownull_action_path goes straight to a page, here /m/index.jsp,
        // without running an action.
        String jspLink = "pageflow_actionOverride=NULL_ACTION&amp;pageflownull_action_path=%2Fm%2Findex.jsp";
        assertTrue(html.contains(jspLink + "\">Form page</a>"), html);
        html = client.get("/adapters.portal?_nfpb=true&_windowLabel=pageflow&" + jspLink).body;
        assertTrue(html.contains("<p>Page flow begin page.</p>"), html);
        // an "actionOverride:" link names its action
        html = client.get(POSTBACK + "%2Fm%2FactionOverride%3Anext").body;
        // The fresh client's first /m/next gave count 1, and this named next gives 2. With no name
        // sent, the greeting is "stranger".
        assertTrue(html.contains("hello, stranger! Greetings so far: 2."), html);
    }

    @Test
    void nullActionToAPageUnderWebInfKeepsTheCurrentPage() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        client.get(POSTBACK + "%2Fm%2Fnext");
        // After moving to the next page, a null action aimed at /WEB-INF/web.xml leaves that page
        // in place and shows none of the file.
        String html = client.get(POSTBACK + "NULL_ACTION&pageflownull_action_path=%2FWEB-INF%2Fweb.xml").body;
        assertTrue(html.contains("Page flow next page"), html);
        assertFalse(html.contains("web-app"), html);
    }

    @Test
    void unknownActionIsReportedInThePortlet() throws Exception {
        String html = new PortalServer.Client().get(POSTBACK + "%2Fm%2Fnope").body;
        assertTrue(html.contains("<div class=\"error\">"), html);
        assertTrue(html.contains("No action nope in /m/MController.jpf"), html);
        // Stack trace lines start with a tab and "at ", so the error shows its message without a
        // trace.
        assertFalse(html.contains("\tat "), html);
    }
}
