/*
 * Tests drive the remote.portal desktop over HTTP and check what the remote portlet's producer at
 * /producer wrote into the page. Each test fetches the desktop, pulls links and form actions out
 * of the HTML with the helpers, and follows them with the same PortalServer.Client so the portal
 * session carries over. The producer's echoed fields are then read back by their class names. Some
 * tests call the producer's /admin endpoints to change its state or list its sessions, and one
 * starts a ScratchPortal with an edited remote.portal. The running portal is shared across tests,
 * so the interaction count is read before posting and compared relative to that start.
 */
package com.bea.netuix.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The remote portlet of remote.portal, served by the stand-in producer at /producer.
 */
class RemotePortletTest {

    /**
     * Path of the desktop under test, given to the shared client as is and to ScratchPortal.url
     * for the scratch portal.
     */
    private static final String DESKTOP = "/remote.portal";

    // ---- jobs through the running app

    @Test
    void rendersProducerMarkupWithPortalUrlsAndTitle() throws Exception {
        String html = new PortalServer.Client().get(DESKTOP).body;
        assertTrue(html.contains("class=\"handle\">standin-portlet"), html);
        // No wsrp_rewrite token may remain, so every producer URL in the markup must have been
        // rewritten by the consumer.
        assertFalse(html.contains("wsrp_rewrite"), html);
        assertTrue(html.contains("id=\"standin_1root\""), html);
        // link decodes &amp;, which is why the query below is matched with plain ampersands.
        String render = link(html, "render");
        assertTrue(render.contains("/portal/remote.portal?"), render);
        assertTrue(render.contains("?_nfpb=true&_windowLabel=standin_1&wsrp-urlType=render"
            + "&wsrp-navigationalState=page-1"), render);
        // The span holds the configured title, while the script checked next swaps in the
        // producer's title.
        assertTrue(html.contains("<span id=\"portletTitle_standin_1\">Remote Portlet</span>"), html);
        // the producer's title replaces the configured one once the portlet has rendered
        assertTrue(Pattern.compile("title\\.innerHTML = \"Stand-in producer: standin-portlet[^\"]* "
            + "\\(wsrp:view\\)\"").matcher(html).find(), html);
    }

    @Test
    void formPostReachesProducerAndUpdateApplies() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        String html = client.get(DESKTOP).body;
        String session = value(html, "session");
        // the portal keeps the portlet's state for its instance, so earlier posts have counted
        String state = value(html, "portletState");
        // The state is empty before any post, otherwise "interactions=N"; for example
        // "interactions=3" gives 3, so this post must report 4.
        int count = state.isEmpty() ? 0 : Integer.parseInt(state.substring("interactions=".length()));
        // The form is found by its interactionState of submit, and the post goes through the same
        // client so the portal session matches.
        String answer = client.post(formAction(html, "submit"), "message", "hello producer").body;
        assertEquals("submit:hello producer", value(answer, "navigationalState"), answer);
        assertEquals("message=hello producer", value(answer, "lastForm"), answer);
        assertEquals("interactions=" + (count + 1), value(answer, "portletState"), answer);
        // After the interaction the producer reports the handle standin-portlet-clone, not the one
        // seen on the first render.
        assertEquals("standin-portlet-clone", value(answer, "handle"), answer);
        // The producer session id must not change across the interaction.
        assertEquals(session, value(answer, "session"), answer);
        // the producer session keeps the form for the next render
        assertEquals("message=hello producer", value(client.get(DESKTOP).body, "lastForm"));
        // The second post uses the form action from the answer page, not the first page, and must
        // raise the count by one more.
        answer = client.post(formAction(answer, "submit"), "message", "again").body;
        assertEquals("interactions=" + (count + 2), value(answer, "portletState"), answer);
    }

    @Test
    void eventRaisedByTheProducerReachesTheListeningProxyPortlet() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        String html = client.get(DESKTOP).body;
        // Cutting the page at standin_2root makes value find the events field of the second window
        // rather than the first one; it is empty before the post.
        assertEquals("", value(html.substring(html.indexOf("id=\"standin_2root\"")), "events"), html);
        html = client.post(formAction(html, "submit"), "message", "m", "event", "hello").body;
        // The first events field on the page stays empty, while the second window's field shows
        // the event raised by the post.
        assertEquals("", value(html, "events"), html);
        assertEquals("hello", value(html.substring(html.indexOf("id=\"standin_2root\"")), "events"), html);
    }

    @Test
    void renderUrlsCarryNavigationalStateModeAndWindowState() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        String html = client.get(DESKTOP).body;
        // Each page's render link carries the next navigational state, so following it twice moves
        // page-1 to page-2.
        html = client.get(link(html, "render")).body;
        assertEquals("page-1", value(html, "navigationalState"), html);
        html = client.get(link(html, "render")).body;
        assertEquals("page-2", value(html, "navigationalState"), html);
        html = client.get(link(html, "edit")).body;
        assertEquals("wsrp:edit", value(html, "mode"), html);
        html = client.get(link(html, "maximize")).body;
        assertEquals("wsrp:maximized", value(html, "windowState"), html);
    }

    @Test
    void initCookieIsRedoneWhenProducerForgotTheCookie() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        client.get(DESKTOP);
        // the producer now answers every markup call with an InvalidCookie fault until initCookie
        assertEquals(200, client.post(producer() + "/admin/forget-cookies").status);
        String html = client.get(DESKTOP).body;
        assertTrue(html.contains("class=\"handle\">standin-portlet"), html);
        // The InvalidCookie fault must not show up in the page; the portal redid initCookie and
        // rendered normally.
        assertFalse(html.contains("initCookie"), html);
        // a form post resends its message with the new cookie
        assertEquals(200, client.post(producer() + "/admin/forget-cookies").status);
        html = client.post(formAction(html, "submit"), "message", "after forget").body;
        assertEquals("message=after forget", value(html, "lastForm"), html);
    }

    @Test
    void portalEventReachesProducerThroughHandleEvents() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        client.get(DESKTOP);
        // The _eventName query parameter fires a portal event named ping, which must reach the
        // producer through handleEvents.
        String html = client.get(DESKTOP + "?_nfpb=true&_eventName=ping").body;
        assertEquals("ping", value(html, "events"), html);
        assertEquals("events:ping", value(html, "navigationalState"), html);
    }

    @Test
    void sessionEndReleasesProducerSession() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        String session = value(client.get(DESKTOP).body, "session");
        // The static get has no client session; it only lists the sessions the producer holds,
        // which must include this portlet's session.
        assertTrue(PortalServer.get(producer() + "/admin/sessions").body.contains(session));
        // Logging out ends the portal session, and after that the producer must no longer list its
        // session.
        assertEquals(200, client.get("/remote/logout.jsp").status);
        assertFalse(PortalServer.get(producer() + "/admin/sessions").body.contains(session));
    }

    @Test
    void renderDependenciesGoIntoTheHead() throws Exception {
        String html = PortalServer.get(DESKTOP).body;
        // Only the text before </head> is checked, so the stylesheet and script must be placed in
        // the head, with the stylesheet linked to the producer's absolute URL.
        String head = html.substring(0, html.indexOf("</head>"));
        assertTrue(head.contains("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + producer()
            + "/resource/standin.css\">"), head);
        assertTrue(head.contains("var standinProducerPortlet = 'standin-portlet"), head);
    }

    @Test
    void resourceIdUrlIsServedThroughGetResource() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        String html = client.get(DESKTOP).body;
        // The resourceID link is followed with the same client, so the report names the same
        // producer session as the page.
        PortalServer.Response resource = client.get(link(html, "resourceID"));
        assertEquals(200, resource.status, resource.body);
        assertTrue(resource.body.startsWith("Resource report of portlet standin-portlet"), resource.body);
        assertTrue(resource.body.contains("in session " + value(html, "session")), resource.body);
    }

    @Test
    void resourceProxyFetchesFromProducerHostOnly() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        PortalServer.Response notes = client.get(link(client.get(DESKTOP).body, "resource"));
        assertEquals(200, notes.status, notes.body);
        assertTrue(notes.body.startsWith("Notes of the stand-in producer"), notes.body);
        // The wsrp-url is URL-encoded and points at a host other than the producer's, so the proxy
        // must answer 401.
        PortalServer.Response foreign = PortalServer.get(
            "/resourceproxy/?wsrp-url=http%3A%2F%2Fother-host.invalid%2Fsecret.txt");
        assertEquals(401, foreign.status);
    }

    @Test
    void producerGetsTheUserPropertiesItAsksFor() throws Exception {
        String html = PortalServer.get(DESKTOP).body;
        // No one has logged in, so the user is anonymous.
        assertEquals("anonymous", value(html, "user"), html);
        assertTrue(html.contains("class=\"userProperty\">Demographics/city=Springfield</span>"), html);
        assertTrue(html.contains("class=\"userProperty\">Preferences/favoriteColor=green</span>"), html);
        // The producer did not ask for country, so no property containing it may be sent.
        assertFalse(html.contains("country"), html);
    }

    @Test
    void userContextKeptInSessionStillSendsTheUserKey() throws Exception {
        // The scratch portal copies the webapp and rewrites remote.portal so that instance 301 has
        // userContextStoredInSession set to true.
        ScratchPortal portal = ScratchPortal.start("usercontext", Map.of("remote.portal",
            old -> old.replace("instanceId=\"301\"", "instanceId=\"301\" userContextStoredInSession=\"true\"")), null);
        try {
            // the render dependencies call has sent the properties, so the markup call sends the key
            String html = PortalServer.get(portal.url(DESKTOP)).body;
            assertEquals("anonymous", value(html, "user"), html);
            // Only the user key is sent with the markup call, so the producer echoes no
            // userProperty spans.
            assertFalse(html.contains("userProperty"), html);
        } finally {
            // Stopping in finally frees the scratch portal even when an assertion fails.
            portal.stop();
        }
    }

    @Test
    void configuredGetMarkupInterceptorLeavesItsNote() throws Exception {
        String html = PortalServer.get(DESKTOP).body;
        // The interceptor's note names the window label and the mode of the markup call.
        assertEquals("standin_1 in wsrp:view", value(html, "interceptor"), html);
    }

    @Test
    void mappedUserPropertyReachesProducerUnderItsName() throws Exception {
        String html = PortalServer.get(DESKTOP).body;
        assertTrue(html.contains("class=\"userProperty\">Location/town=Springfield</span>"), html);
    }

    // ---- helpers

    private static String producer() throws Exception {
        // The producer URL is derived from the portal base by replacing "/portal" with
        // "/producer", for example ".../portal" becomes ".../producer"; every occurrence is
        // replaced.
        return PortalServer.base().replace("/portal", "/producer");
    }

    /** The text of the producer's <b class="name"> element. */
    private static String value(String html, String name) {
        // Only the first match counts, and its text runs up to the next '<'. The name is put into
        // the regex unquoted, and a missing field fails the test.
        Matcher m = Pattern.compile("class=\"" + name + "\">([^<]*)<").matcher(html);
        assertTrue(m.find(), name + " in " + html);
        return m.group(1).replace("&amp;", "&");
    }

    /** The href of the producer's link of the class. */
    private static String link(String html, String name) {
        // The class attribute must come right before href, and the first such link is taken.
        Matcher m = Pattern.compile("<a class=\"" + name + "\" href=\"([^\"]*)\"").matcher(html);
        assertTrue(m.find(), name + " link in " + html);
        return m.group(1).replace("&amp;", "&");
    }

    /** The action of the producer's form with the interaction state. */
    private static String formAction(String html, String interactionState) {
        // The action must end with wsrp-interactionState set to the given state; the first match
        // is taken and &amp; is decoded.
        Matcher m = Pattern.compile("action=\"([^\"]*wsrp-interactionState=" + interactionState + ")\"")
            .matcher(html);
        assertTrue(m.find(), interactionState + " form in " + html);
        return m.group(1).replace("&amp;", "&");
    }
}
