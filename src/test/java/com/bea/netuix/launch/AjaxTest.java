/*
 * Tests that send HTTP requests to the sample portal through PortalServer and check the HTML or
 * JSON it returns. XHR requests carry the x-bea-netuix-xhr header, and json() unwraps their
 * comment-filtered JSON bodies. The async loader script is run in Rhino against a small stub
 * browser. Analytic events reach RecordingHandler's static queue, which the last test polls. Tests
 * that send several related requests reuse one Client for them.
 */
package com.bea.netuix.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bea.netuix.servlets.controls.analytics.AnalyticEvent;
import com.bea.netuix.servlets.controls.analytics.AnalyticEventHandler;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * AJAX desktops, async portlets, forked rendering, render caching, resource requests and
 * analytics, through the sample desktops ajax, async, fork, cache and resource.portal.
 */
public class AjaxTest {

    /** Named by src/test/resources/wlp-analytics-handler.properties. */
    public static class RecordingHandler implements AnalyticEventHandler {
        /**
         * The queue is static so the test can read the events without a reference to the handler
         * instance. Its concurrent queue lets log add events while a test iterates over it,
         * without a ConcurrentModificationException.
         */
        static final Queue<AnalyticEvent> events = new ConcurrentLinkedQueue<AnalyticEvent>();

        public void init() {
        }

        public void log(AnalyticEvent analyticEvent) {
            events.add(analyticEvent);
        }

        public void dispose() {
        }
    }

    private static JSONObject json(PortalServer.Response response) {
        // Only the first Content-Type value is checked, and the whole header map is reported if
        // the check fails.
        assertTrue(response.headers.get("Content-Type").get(0).startsWith("text/x-netuix-json-comment-filtered"),
            response.headers.toString());
        String body = response.body;
        assertTrue(body.startsWith("/*") && body.endsWith("*/"), body);
        return new JSONObject(body.substring(2, body.length() - 2));
    }

    private static PortalServer.Client xhr() {
        // Without this header the desktop answers with a full HTML page, as
        // requestWithoutXhrHeaderGetsHtmlWithRichClient checks.
        return new PortalServer.Client().header("x-bea-netuix-xhr", "true");
    }

    @Test
    void xhrWindowStateChangeReturnsPortletAsJson() throws Exception {
        JSONObject json = json(xhr().get("/ajax.portal?_nfpb=true&_windowLabel=ajaxhello&_state=minimized"));
        // A window state change returns only the changed portlet, with no book or page entries.
        assertFalse(json.has("books") || json.has("pages"), json.toString());
        JSONObject portlet = json.getJSONArray("portlets").getJSONObject(0);
        assertEquals("t_ajaxhello_ajax", portlet.getString("hookId"));
        assertTrue(portlet.getString("markup").startsWith("<div id=\"t_ajaxhello_ajax\">"), portlet.toString());
        // The minimized window's markup links back to the normal state. The ampersand appears as
        // &amp; because the link sits inside HTML markup.
        assertTrue(portlet.getString("markup").contains("_windowLabel=ajaxhello&amp;_state=normal"), portlet.toString());
        assertFalse(portlet.getBoolean("returnToCaller"));
    }

    @Test
    void xhrPageChangeReturnsBookAsJson() throws Exception {
        PortalServer.Client client = xhr();
        // A page change returns the enclosing book as one HTML fragment without an html element,
        // rather than a whole document.
        JSONObject json = json(client.get("/ajax.portal?_nfpb=true&_pageLabel=ajaxsecond"));
        JSONArray books = json.getJSONArray("books");
        assertEquals(1, books.length(), json.toString());
        JSONObject book = books.getJSONObject(0);
        assertEquals("k_ajaxbook_ajax", book.getString("hookId"));
        assertTrue(book.getString("contentType").startsWith("text/html"), book.toString());
        assertTrue(book.getString("markup").contains("Counter portlet rendered"), book.toString());
        assertFalse(book.getString("markup").contains("<html"), book.toString());
    }

    @Test
    void xhrPortletSourceRequestReturnsContentAndRenderDependencies() throws Exception {
        PortalServer.Client client = xhr();
        // The window ajaxcount is requested from this client only after its page ajaxsecond has
        // been shown.
        client.get("/ajax.portal?_nfpb=true&_pageLabel=ajaxsecond");
        // The extra "source" header adds renderDependencies to the answer, and its first tag is
        // the portlet's stylesheet link.
        JSONObject json = json(client.header("x-bea-netuix-xhr-type", "source")
            .get("/ajax.portal?_nfpb=true&_windowLabel=ajaxcount&_state=normal"));
        JSONObject portlet = json.getJSONArray("portlets").getJSONObject(0);
        assertEquals("t_ajaxcount_ajax", portlet.getString("hookId"));
        assertTrue(portlet.getString("markup").startsWith("<p>Counter portlet rendered"), portlet.toString());
        JSONObject tag = json.getJSONObject("renderDependencies").getJSONArray("tags").getJSONObject(0);
        assertEquals("link", tag.getString("name"));
        assertEquals("/portal/ajax/count.css", tag.getJSONObject("attributes").getString("href"));
    }

    @Test
    void requestWithoutXhrHeaderGetsHtmlWithRichClient() throws Exception {
        PortalServer.Response response = PortalServer.get("/ajax.portal");
        assertTrue(response.body.startsWith("<!DOCTYPE"), response.body);
        assertTrue(response.body.contains("/portal/framework/scripts/bundles/disc-core.js"), response.body);
        assertTrue(response.body.contains("<div id=\"t_ajaxhello_ajax\">"), response.body);
    }

    @Test
    void nfamParameterOverridesTheDesktopsAsyncMode() throws Exception {
        // _nfam=disabled turns off the ajax desktop's rich client, and _nfam=enabled turns it on
        // for the fork desktop.
        PortalServer.Response disabled = PortalServer.get("/ajax.portal?_nfam=disabled");
        assertEquals(200, disabled.status, disabled.body);
        assertTrue(disabled.body.contains("Hello from the hello portlet!"), disabled.body);
        assertFalse(disabled.body.contains("disc-core.js"), disabled.body);
        assertTrue(PortalServer.get("/fork.portal?_nfam=enabled").body.contains("disc-core.js"));
    }

    @Test
    void asyncPortletContentComesFromItsOwnUrl() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        String html = client.get("/async.portal").body;
        // The slow portlet's content is missing from the page itself and comes only from the URL
        // in the netuixAsyncContent call.
        assertFalse(html.contains("Slow content"), html);
        assertTrue(html.contains("/portal/framework/features/js/async.js"), html);
        for (String bundle : new String[] {"/framework/scripts/bundles/disc-core.js",
                "/framework/scripts/bundles/disc-api.js", "/framework/styles/dischook.css"}) {
            // The page refers to each bundle under /portal, while the client requests the same
            // path without that prefix and expects status 200.
            assertTrue(html.contains("\"/portal" + bundle + "\""), html);
            assertEquals(200, client.get(bundle).status, bundle);
        }
        // Captures the second argument of the placeholder's call. [^"]+ stops at the closing
        // quote.
        Matcher m = Pattern.compile("netuixAsyncContent\\(\"asyncslow_1_async\", \"([^\"]+)\"\\)").matcher(html);
        assertTrue(m.find(), html);
        String url = m.group(1);
        assertTrue(url.contains("/portal/async/slow.portlet") && url.contains("_portlet.instanceLabel=asyncslow_1"), url);

        String content = client.get(url).body;
        assertTrue(content.contains("<p>Slow content, loaded on its own.</p>"), content);
        // The fetched content has no titlebar, which shows the window decoration is left out.
        assertFalse(content.contains("class=\"titlebar\""), content);

        String inserted = runAsyncLoader(client.get("/framework/features/js/async.js").body, url, content);
        assertTrue(inserted.contains("<p>Slow content, loaded on its own.</p>"), inserted);
        // After the script runs, the placeholder holds only the portlet's markup, without window
        // or page wrappers.
        assertFalse(inserted.contains("class=\"window\"") || inserted.contains("class=\"page\""), inserted);
    }

    /**
     * Runs the async loader script for the window's placeholder, with a browser's request and
     * parser (jsoup) reduced to what the script calls; returns what it put into the placeholder.
     */
    private static String runAsyncLoader(String script, String url, String fetched) {
        // Context.enter binds a Rhino context to this thread. The finally block's exit has to pair
        // with it even when a script throws.
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        try {
            org.mozilla.javascript.Scriptable scope = cx.initStandardObjects();
            org.mozilla.javascript.ScriptableObject.putProperty(scope, "fetched", fetched);
            // The stub browser returns the target object only for the placeholder id. Its send
            // sets readyState 4, status 200 and the fetched text, then calls onreadystatechange at
            // once, so the loader's callback runs during the later call. The DOMParser wraps jsoup
            // with pretty printing off, so innerHTML keeps the markup as fetched.
            cx.evaluateString(scope, "var target = {innerHTML: 'Loading...'};"
                + "var document = {getElementById: function (id) { return id == 'asyncslow_1_async' ? target : null; }};"
                + "function XMLHttpRequest() {}"
                + "XMLHttpRequest.prototype.open = function (method, url) { this.url = url; };"
                + "XMLHttpRequest.prototype.send = function () { this.readyState = 4; this.status = 200;"
                + "  this.responseText = fetched; this.onreadystatechange(); };"
                + "function element(e) { return e == null ? null : {innerHTML: String(e.html()),"
                + "  querySelector: function (s) { return element(e.selectFirst(s)); }}; }"
                + "function DOMParser() {}"
                + "DOMParser.prototype.parseFromString = function (text) {"
                + "  var d = org.jsoup.Jsoup.parse(text); d.outputSettings().prettyPrint(false);"
                + "  var doc = element(d); doc.body = element(d.body()); return doc; };", "browser", 1, null);
            cx.evaluateString(scope, script, "async.js", 1, null);
            // The URL is placed inside a single-quoted script string. It contains no double quote,
            // since the regex excluded them.
            cx.evaluateString(scope, "netuixAsyncContent('asyncslow_1_async', '" + url + "')", "call", 1, null);
            // Reads what the loader put into the placeholder, which replaced the initial
            // 'Loading...'.
            return String.valueOf(cx.evaluateString(scope, "target.innerHTML", "result", 1, null));
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    @Test
    void forkedPortletRendersSameMarkupOnWorkerThread() throws Exception {
        String html = PortalServer.get("/fork.portal").body;
        // \\s* allows any whitespace between the content and the thread paragraph. The first match
        // is the forked portlet and the second is the one rendered on the request thread.
        Matcher m = Pattern.compile("<p>Rendered content of the fork sample.</p>\\s*<p class=\"thread\">([^<]+)</p>")
            .matcher(html);
        assertTrue(m.find(), html);
        String forkedThread = m.group(1);
        assertTrue(m.find(), html);
        String requestThread = m.group(1);
        // Only the forked render is expected on a thread whose name starts with "WorkManager-".
        assertTrue(forkedThread.startsWith("WorkManager-"), forkedThread);
        assertFalse(requestThread.startsWith("WorkManager-"), requestThread);
    }

    @Test
    void cachedPortletIsNotRenderedAgainWithinItsExpiry() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        String[] first = renders(client.get("/cache.portal").body);
        String[] second = renders(client.get("/cache.portal").body);
        // The first render number belongs to the cached portlet and stays the same on the second
        // request. The second number belongs to a portlet rendered on every request, so it
        // changes.
        assertEquals(first[0], second[0]);
        assertNotEquals(first[1], second[1]);
        // Waits 2100 ms, after which the test expects the cached entry to have expired and the
        // portlet to render again.
        Thread.sleep(2100);
        String[] third = renders(client.get("/cache.portal").body);
        assertNotEquals(first[0], third[0]);
    }

    private static String[] renders(String html) {
        // Both render paragraphs must be present, or the assertion fails with the whole page.
        Matcher m = Pattern.compile("<p class=\"render\">Render number (\\d+)</p>").matcher(html);
        assertTrue(m.find(), html);
        String cached = m.group(1);
        assertTrue(m.find(), html);
        return new String[] {cached, m.group(1)};
    }

    @Test
    void resourceRequestReturnsTheResourceAlone() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        // Loads the desktop on this client before the resource request for its window resremote_1.
        client.get("/resource.portal");
        // _portlet.renderResource=true makes the response the resource alone, and the ID and state
        // pass through as wsrp-resourceID and wsrp-resourceState.
        PortalServer.Response response = client.get("/resource.portal?_nfpb=true&_windowLabel=resremote_1"
            + "&_portlet.renderResource=true&wsrp-resourceID=report&wsrp-resourceState=s1");
        assertEquals(200, response.status);
        assertTrue(response.headers.get("Content-Type").get(0).startsWith("text/plain"), response.headers.toString());
        assertTrue(response.body.startsWith("Resource report of portlet standin-portlet with resource state s1"),
            response.body);
    }

    @Test
    void analyticsHandlerReceivesTimingsOfPortletsAndPages() throws Exception {
        PortalServer.get("/fork.portal?_nfpb=true&_pageLabel=forkhome");
        AnalyticEvent portlet = null;
        AnalyticEvent forked = null;
        AnalyticEvent page = null;
        // Polls at most 50 times, 100 ms apart (about 5 seconds), and stops early once all three
        // events are found.
        for (int i = 0; i < 50 && (portlet == null || forked == null || page == null); i++) {
            for (AnalyticEvent event : RecordingHandler.events) {
                // Only events of the fork desktop count. For each label the last matching event in
                // the queue is the one kept.
                if (!"fork".equals(event.getDesktop())) {
                    continue;
                }
                if ("unforked".equals(event.getDefinitionLabel())) {
                    portlet = event;
                } else if ("forked".equals(event.getDefinitionLabel())) {
                    forked = event;
                } else if ("forkhome".equals(event.getDefinitionLabel())) {
                    page = event;
                }
            }
            Thread.sleep(100);
        }
        // On failure the message gives the number of events recorded so far.
        assertTrue(portlet != null && forked != null && page != null, String.valueOf(RecordingHandler.events.size()));
        // the forked portlet is pre-rendered on a worker thread too
        assertTrue(forked.getPreRenderLifecycleTime() >= 0, "pre-render time " + forked.getPreRenderLifecycleTime());
        // The unforked portlet event must report a portlet object with its page, context path and
        // a positive render time. The page event must report a total time at least as large as its
        // render time.
        assertEquals(AnalyticEvent.AnalyticEventObject.PORTLET, portlet.getAnalyticEventObject());
        assertEquals(AnalyticEvent.AnalyticEventObject.PAGE, page.getAnalyticEventObject());
        assertEquals("forkhome", portlet.getPageLabel());
        assertEquals("/portal", portlet.getWebappContextPath());
        assertTrue(portlet.getRenderLifecycleTime() > 0, "render time " + portlet.getRenderLifecycleTime());
        assertTrue(page.getTotalTime() >= page.getRenderLifecycleTime() && page.getTotalTime() > 0,
            "total " + page.getTotalTime());
    }
}
