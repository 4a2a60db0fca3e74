/*
 * Drives the Struts portlet of adapters.portal through PortalServer and checks its rendered HTML
 * after first render, after postbacks and across later renders. Each postback URL is POSTBACK with
 * a URL-encoded action path appended. Tests that share one PortalServer.Client send their requests
 * in one session, so what an earlier request stores is seen by the later ones.
 */
package com.bea.netuix.launch;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The Struts portlet of the adapters.portal sample (default module, WEB-INF/struts-config.xml).
 */
class StrutsTest {

    /**
     * The window label "struts" picks the portlet, and struts_actionOverride takes the action path
     * appended to it, e.g. "%2FstrutsGreet" for "/strutsGreet".
     */
    static final String POSTBACK = "/adapters.portal?_nfpb=true&_windowLabel=struts&struts_actionOverride=";

    @Test
    void portletShowsThePageOfItsFirstAction() throws Exception {
        String html = PortalServer.get("/adapters.portal").body;
        assertTrue(html.contains("<p>Struts form page.</p>"), html);
    }

    @Test
    void postbackRunsTheActionWithItsFormFilled() throws Exception {
        // The arguments after the URL are form field name/value pairs, here name=Ada.
        String html = new PortalServer.Client().post(POSTBACK + "%2FstrutsGreet", "name", "Ada").body;
        assertTrue(html.contains("<p>Struts greeted page: Hello, Ada!</p>"), html);
        assertTrue(html.contains("<li>Received Struts action strutsGreet from struts</li>"), html);
    }

    @Test
    void formAndLinksOfTheModulePagesBecomePostbacks() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        String html = client.get("/adapters.portal").body;
        // the default module "/" gives "/strutsGreet", not "//strutsGreet"
        assertTrue(html.contains("_windowLabel=struts&amp;struts_actionOverride=%2FstrutsGreet\">"), html);
        html = client.post(POSTBACK + "%2FstrutsGreet", "name", "Ada").body;
        // The greeted page links back to /strutsStart, and following that link as a GET shows the
        // form page again.
        assertTrue(html.contains("struts_actionOverride=%2FstrutsStart\">Again</a>"), html);
        html = client.get(POSTBACK + "%2FstrutsStart").body;
        assertTrue(html.contains("<p>Struts form page.</p>"), html);
    }

    @Test
    void scopedFieldWinsAndActionAttributesLastIntoLaterRenders() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        // Both a plain "name" and a "strutsname" field are sent; the greeting shows "Scoped", so
        // the scoped field is the one read.
        client.post(POSTBACK + "%2FstrutsGreet", "name", "plain", "strutsname", "Scoped");
        // A plain GET without an action override still shows the greeting, because the action's
        // result is kept in the session.
        String html = client.get("/adapters.portal").body;
        assertTrue(html.contains("<p>Struts greeted page: Hello, Scoped!</p>"), html);
    }

    @Test
    void unknownActionIsReportedInThePortlet() throws Exception {
        String html = new PortalServer.Client().get(POSTBACK + "%2Fnope").body;
        assertTrue(html.contains("<div class=\"error\">"), html);
        assertTrue(html.contains("No action /nope in /"), html);
        // A "\tat " line would be a stack trace; the error is shown as its message only.
        assertFalse(html.contains("\tat "), html);
    }
}
