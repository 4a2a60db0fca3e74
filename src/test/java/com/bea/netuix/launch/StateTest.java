/*
 * Drives state.portal, treeopt.portal and client.portal over HTTP and asserts on the rendered
 * HTML. Tests of session state use the shared portal. Tests of other locations call located(),
 * which starts one scratch portal per name with netuix-config's session element replaced, and
 * keeps it in scratches until all tests end. Most state tests first run
 * switchToPageTwoAndMaximize, then send a postback (_nfpb=true) and check that the page and the
 * notes window state came back.
 */
package com.bea.netuix.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Control state in its locations (state.portal), partial trees (treeopt.portal), client
 * classification (client.portal), portal attributes and per-desktop state keys. The locations
 * other than the session are netuix-config settings of their own, so each runs in a scratch
 * portal.
 */
class StateTest {
    private static final String PAGE_TWO_ACTIVE = "<li class=\"active\"><a href=\"";
    /**
     * A link that sets the notes window back to normal; the tests take its presence as the sign
     * that notes is maximized.
     */
    private static final String NOTES_MAXIMIZED = "_windowLabel=notes&amp;_state=normal";

    /**
     * Started scratch portals by name; the map is static so that all test instances share it.
     */
    private static final Map<String, ScratchPortal> scratches = new LinkedHashMap<String, ScratchPortal>();

    @AfterAll
    static void stopScratches() {
        scratches.values().forEach(ScratchPortal::stop);
    }

    /** A scratch portal whose netuix-config keeps control state in the given location. */
    private static ScratchPortal located(String name, String location, Map<String, UnaryOperator<String>> more)
            throws Exception {
        // Once a name has been started, later calls return that portal and ignore location and
        // more, so a name must always come with the same settings.
        ScratchPortal portal = scratches.get(name);
        if (portal == null) {
            // A copy, so the caller's map stays as it is; the netuix-config edit goes in last and
            // replaces any edit of that path in more.
            Map<String, UnaryOperator<String>> edits = new LinkedHashMap<String, UnaryOperator<String>>(more);
            edits.put("WEB-INF/netuix-config.xml",
                old -> old.replaceFirst("<session persistence-enabled=\"false\"/>", location));
            portal = ScratchPortal.start(name, edits, null);
            scratches.put(name, portal);
        }
        return portal;
    }

    private static ScratchPortal located(String name, String location) throws Exception {
        return located(name, location, new LinkedHashMap<String, UnaryOperator<String>>());
    }

    private static String link(String html, String pattern) {
        // pattern is a regex fragment matched inside one href value of the escaped HTML, so
        // callers write &amp; for &; the first matching link wins.
        Matcher m = Pattern.compile("href=\"([^\"]*" + pattern + "[^\"]*)\"").matcher(html);
        assertTrue(m.find(), "no link " + pattern + " in " + html);
        // Unescaping gives a URL that Client.send can open; the links are absolute, so they reach
        // the portal the page came from.
        return m.group(1).replace("&amp;", "&");
    }

    private static boolean onPageTwo(String html) {
        return Pattern.compile(Pattern.quote(PAGE_TWO_ACTIVE) + "[^\"]*\">Page Two</a>").matcher(html).find();
    }

    /**
     * Opens state.portal at base, follows its links to page two and to maximize the notes
     * portlet, and returns that last page. The first request only fetches the session cookie:
     * the links of its page carry ";jsessionid=", which Tomcat keeps in the request URI that
     * keys the desktop's state.
     */
    private static String switchToPageTwoAndMaximize(PortalServer.Client client, String base) throws Exception {
        client.get(base + "/state.portal");
        String html = client.get(base + "/state.portal").body;
        assertFalse(onPageTwo(html));
        html = client.get(link(html, "_pageLabel=two")).body;
        assertTrue(onPageTwo(html), html);
        html = client.get(link(html, "_windowLabel=notes&amp;_state=maximized")).body;
        assertTrue(onPageTwo(html) && html.contains(NOTES_MAXIMIZED), html);
        return html;
    }

    private static void assertPageTwoAndMaximized(String html) {
        assertTrue(onPageTwo(html), html);
        assertTrue(html.contains(NOTES_MAXIMIZED), html);
        assertTrue(html.contains("Notes on page two."), html);
    }

    @Test
    void sessionStateKeepsPageAndWindowState() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        switchToPageTwoAndMaximize(client, PortalServer.base());
        // The relative path goes to the shared portal; _nfpb=true makes the request a postback, so
        // the stored state is used.
        assertPageTwoAndMaximized(client.get("/state.portal?_nfpb=true").body);
    }

    @Test
    void requestThatIsNoPostbackStartsFromTheDesktopFile() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        switchToPageTwoAndMaximize(client, PortalServer.base());
        // Without _nfpb the request is no postback, and the desktop's first page is shown again.
        assertFalse(onPageTwo(client.get("/state.portal").body));
    }

    @Test
    void conservativeSessionStateKeepsPageAndWindowState() throws Exception {
        ScratchPortal portal = located("conservative", "<conservative-session/>");
        PortalServer.Client client = new PortalServer.Client();
        switchToPageTwoAndMaximize(client, portal.url(""));
        assertPageTwoAndMaximized(client.get(portal.url("/state.portal?_nfpb=true")).body);
    }

    @Test
    void urlStateTravelsWithTheLinksOfThePage() throws Exception {
        ScratchPortal portal = located("url", "<url/>");
        PortalServer.Client client = new PortalServer.Client();
        String html = switchToPageTwoAndMaximize(client, portal.url(""));
        String next = link(html, "_pageLabel=one");
        // With URL state, the page's links carry the control state in a __controlstate parameter.
        assertTrue(next.contains("&__controlstate="), next);
        html = client.get(next).body;
        assertFalse(onPageTwo(html));
        // The state travelled through the page-one link, so the page-two link of that page brings
        // back the maximized notes window.
        assertPageTwoAndMaximized(client.get(link(html, "_pageLabel=two")).body);
        // without the state of a link the desktop starts again
        assertFalse(onPageTwo(client.get(portal.url("/state.portal?_nfpb=true")).body));
    }

    @Test
    void cookieStateKeepsPageAndWindowState() throws Exception {
        ScratchPortal portal = located("cookie", "<cookie/>");
        PortalServer.Client client = new PortalServer.Client();
        switchToPageTwoAndMaximize(client, portal.url(""));
        PortalServer.Response response = client.get(portal.url("/state.portal?_nfpb=true"));
        assertPageTwoAndMaximized(response.body);
        // String.valueOf turns a missing Set-Cookie header into "null", so the assertion fails
        // with the headers as its message instead of throwing.
        assertTrue(String.valueOf(response.headers.get("Set-Cookie")).contains("PortalState_state0="),
            String.valueOf(response.headers));
    }

    private static ScratchPortal persistent() throws Exception {
        Map<String, UnaryOperator<String>> edits = new LinkedHashMap<String, UnaryOperator<String>>();
        // An absolute path into the scratch copy, known before the copy exists because dir()
        // depends only on the name; the Realm's pathname gets it.
        String users = ScratchPortal.dir("persistent").resolve("WEB-INF/test-users.xml").toString();
        // The old text is ignored and the whole file replaced: two users, each with the role user
        // and a password of the form name-pw.
        edits.put("WEB-INF/test-users.xml", old -> "<tomcat-users>\n"
            + "<user username=\"alice\" password=\"alice-pw\" roles=\"user\"/>\n"
            + "<user username=\"bob\" password=\"bob-pw\" roles=\"user\"/>\n</tomcat-users>\n");
        edits.put("META-INF/context.xml", old -> "<Context><Realm className=\"org.apache.catalina.realm.MemoryRealm\" "
            + "pathname=\"" + users + "\"/></Context>\n");
        // Inserted before the welcome-file-list, the constraint makes every *.portal request need
        // the role user through BASIC authentication.
        edits.put("WEB-INF/web.xml", old -> old
            .replaceFirst("<welcome-file-list>", "<security-constraint><web-resource-collection>"
                + "<web-resource-name>desktops</web-resource-name><url-pattern>*.portal</url-pattern>"
                + "</web-resource-collection><auth-constraint><role-name>user</role-name></auth-constraint>"
                + "</security-constraint>\n<login-config><auth-method>BASIC</auth-method></login-config>\n"
                + "<security-role><role-name>user</role-name></security-role>\n<welcome-file-list>"));
        return located("persistent", "<session persistence-enabled=\"true\"/>", edits);
    }

    private static PortalServer.Client login(String user) {
        // For example, "alice" gives alice:alice-pw, which is Base64-encoded for the Authorization
        // header.
        String credentials = user + ":" + user + "-pw";
        // The header goes with every request of this client, so BASIC authentication needs no
        // challenge round trip.
        return new PortalServer.Client().header("Authorization",
            "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void persistentStateOutlivesTheSessionOfItsUser() throws Exception {
        ScratchPortal portal = persistent();
        PortalServer.Client first = login("alice");
        switchToPageTwoAndMaximize(first, portal.url(""));
        first.get(portal.url("/state/logout.jsp"));
        // Each login here is a new client without alice's earlier cookies, so only state persisted
        // for alice can show page two; the second check shows that reading it once leaves it in
        // place.
        assertPageTwoAndMaximized(login("alice").get(portal.url("/state.portal?_nfpb=true")).body);
        assertPageTwoAndMaximized(login("alice").get(portal.url("/state.portal?_nfpb=true")).body);
    }

    @Test
    void persistentStateBelongsToOneUser() throws Exception {
        ScratchPortal portal = persistent();
        PortalServer.Client alice = login("alice");
        switchToPageTwoAndMaximize(alice, portal.url(""));
        alice.get(portal.url("/state/logout.jsp"));
        // bob gets a working page (status 200, with the counter shown) that is still on the first
        // page.
        PortalServer.Response bob = login("bob").get(portal.url("/state.portal?_nfpb=true"));
        assertEquals(200, bob.status, bob.body);
        assertTrue(bob.body.contains("Counter: "), bob.body);
        assertFalse(onPageTwo(bob.body), bob.body);
    }

    @Test
    void partialTreeRendersTheSamePageAsTheFullTree() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        client.get("/treeopt.portal");
        String partial = client.get("/treeopt.portal?_nfpb=true&_pageLabel=second").body;
        String full = client.get("/treeopt.portal?_nfpb=true&_pageLabel=second&_nfto=false").body;
        assertTrue(partial.contains("Partial tree: true; portlets in the tree: 1"), partial);
        assertTrue(full.contains("Partial tree: false; portlets in the tree: 3"), full);
        // Lines of class tree report the tree and differ by design, while everything else must
        // match; .* does not cross a line end, so each such line is removed on its own.
        String line = "<p class=\"tree\">.*</p>";
        assertEquals(full.replaceAll(line, ""), partial.replaceAll(line, ""));
    }

    @Test
    void requestWithoutPageLabelGetsTheFullTree() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        client.get("/treeopt.portal");
        // Selects page three, which the next postback without a page label must still show as
        // active.
        client.get("/treeopt.portal?_nfpb=true&_pageLabel=third");
        String html = client.get("/treeopt.portal?_nfpb=true").body;
        assertTrue(html.contains("Partial tree: false; portlets in the tree: 3"), html);
        assertTrue(html.contains("class=\"active\"><a href=\"" + PortalServer.base()
            + "/treeopt.portal?_nfpb=true&amp;_pageLabel=third\">Third</a>"), html);
    }

    private static PortalServer.Response client(String userAgent) throws Exception {
        return new PortalServer.Client().header("User-Agent", userAgent).get("/client.portal");
    }

    @Test
    void userAgentsGetTheirOwnClassification() throws Exception {
        PortalServer.Response phone = client("Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X)");
        assertTrue(phone.body.contains("Classification: mobile;\nrecognized: true;\nmobile: true"), phone.body);
        assertTrue(phone.body.contains("<body class=\"handheld\">"), phone.body);
        assertTrue(phone.headers.get("Content-Type").get(0).startsWith("application/xhtml+xml"));
        PortalServer.Response lynx = client("Lynx/2.8.9rel.1 libwww-FM/2.14");
        assertTrue(lynx.body.contains("Classification: textonly;\nrecognized: true;\nmobile: false"), lynx.body);
        assertTrue(lynx.body.contains("<body>"), lynx.body);
        assertTrue(lynx.headers.get("Content-Type").get(0).startsWith("text/html"));
    }

    @Test
    void unknownUserAgentIsDefault() throws Exception {
        PortalServer.Response other = client("SomeRobot/1.0");
        assertTrue(other.body.contains("Classification: default;\nrecognized: false;"), other.body);
        assertTrue(other.body.contains("HTML 4.01 Transitional"), other.body);
    }

    @Test
    void editedClassificationsApplyToTheRequestThatReloadsThem() throws Exception {
        // Started through ScratchPortal.start with no edits, not through located(), because the
        // test changes a file of the web app on disk; scratches holds it so that it is stopped
        // after all tests.
        ScratchPortal portal = ScratchPortal.start("classify", new LinkedHashMap<String, UnaryOperator<String>>(), null);
        scratches.put("classify", portal);
        PortalServer.Client robot = new PortalServer.Client().header("User-Agent", "SomeRobot/1.0");
        assertTrue(robot.get(portal.url("/client.portal")).body.contains("Classification: default;"));
        java.nio.file.Path file = ScratchPortal.dir("classify").resolve("WEB-INF/client-classifications.xml");
        String rules = new String(java.nio.file.Files.readAllBytes(file), StandardCharsets.UTF_8);
        // Adds SomeRobot beside the w3m rule, which belongs to the textonly classification, as the
        // last assertion shows.
        java.nio.file.Files.write(file, rules.replace("<user-agent contains=\"w3m\"/>",
            "<user-agent contains=\"w3m\"/><user-agent contains=\"SomeRobot\"/>").getBytes(StandardCharsets.UTF_8));
        // Waits 2.1 seconds before the request that is expected to reload the edited file.
        Thread.sleep(2100);
        String html = robot.get(portal.url("/client.portal")).body;
        assertTrue(html.contains("Classification: textonly;\nrecognized: true;"), html);
    }

    @Test
    void portalAttributesKeepTheirScopes() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        // Within one client the counter goes from 101 to 102; a new client starts again at 101.
        assertTrue(client.get("/state.portal").body.contains("Counter: 101; greeting: declared; seen before: null"));
        assertTrue(client.get("/state.portal").body.contains("Counter: 102; greeting: declared; seen before: null"));
        assertTrue(new PortalServer.Client().get("/state.portal").body.contains("Counter: 101;"));
    }

    @Test
    void eachPortalKeyKeepsItsOwnState() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        client.get("/state.portal");
        // _portlet.portalUrl gives the desktop a key of its own, and its links keep that key.
        String a = client.get("/state.portal?_nfpb=true&_pageLabel=two&_portlet.portalUrl=deskA").body;
        assertTrue(onPageTwo(a), a);
        assertTrue(a.contains("?_nfpb=true&amp;_pageLabel=one&amp;_portlet.portalUrl=deskA\">"), a);
        // Same session but another key: deskB starts from the desktop file instead of deskA's page
        // two.
        PortalServer.Response b = client.get("/state.portal?_nfpb=true&_portlet.portalUrl=deskB");
        assertEquals(200, b.status, b.body);
        assertTrue(b.body.contains("Counter: "), b.body);
        assertFalse(onPageTwo(b.body), b.body);
        // Without a key the default state is used, while deskA's state still holds page two.
        assertFalse(onPageTwo(client.get("/state.portal?_nfpb=true").body));
        assertTrue(onPageTwo(client.get("/state.portal?_nfpb=true&_portlet.portalUrl=deskA").body));
        // the portal id keys the portal attributes
        assertTrue(client.get("/state.portal?_nfpb=true&_pageLabel=one&_portlet.portalId=other").body
            .contains("Counter: 101;"));
    }
}
