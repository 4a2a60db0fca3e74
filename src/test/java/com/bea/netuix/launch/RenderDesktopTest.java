/*
 * Tests render desktops, standalone portlets and the streaming form through the running portal,
 * and check the HTML, status codes and headers. One test suspends a portlet instance through the
 * ServiceLevelManager for the /portal context and restores it in finally. Another starts a
 * ScratchPortal named reload, copies the project's index.portal into it, then edits that file and
 * a JSP, using waitFor to poll until the change is served.
 */
package com.bea.netuix.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bea.netuix.servicelevel.PortletServiceLevel;
import com.bea.netuix.servicelevel.ServiceLevelManager;
import com.bea.netuix.servicelevel.ServiceLevelManagerFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class RenderDesktopTest {

    @Test
    void desktopFileRendersAsHtmlPage() throws Exception {
        PortalServer.Response response = PortalServer.get("/index.portal");
        assertEquals(200, response.status);
        String html = response.body;
        assertTrue(html.startsWith("<!DOCTYPE HTML PUBLIC"), html);
        assertTrue(html.contains("<title>Sample Portal</title>"), html);
        assertTrue(html.contains("framework/skins/default/css/skin.css"), html);
        // Each page in the menu is linked by a URL that ends with its _pageLabel.
        assertTrue(html.contains("_pageLabel=home\">Home</a>"), html);
        assertTrue(html.contains("_pageLabel=second\">Second Page</a>"), html);
        assertTrue(html.contains("Hello from the hello portlet!"), html);
        assertTrue(html.contains("This is the info portlet."), html);
    }

    @Test
    void streamingFormRendersTheNamedFileOnlyInsideTheWebApp() throws Exception {
        // The file parameter names a desktop by its path inside the webapp.
        PortalServer.Response response = PortalServer.get("/__Streaming.portal?file=/index.portal");
        assertEquals(200, response.status);
        assertTrue(response.body.contains("Hello from the hello portlet!"), response.body);
        // The regex picks the menu link that stays on __Streaming.portal and targets the page
        // labelled second.
        java.util.regex.Matcher menu = java.util.regex.Pattern
            .compile("href=\"([^\"]*__Streaming.portal[^\"]*_pageLabel=second[^\\\"]*)\"").matcher(response.body);
        assertTrue(menu.find(), response.body);
        PortalServer.Response second = PortalServer.get(menu.group(1));
        assertEquals(200, second.status, menu.group(1));
        assertTrue(second.body.contains("<span class=\"title\">Notes</span>"), second.body);
        // A path whose .. climbs out of the webapp gets 404, as does a desktop that does not
        // exist.
        assertEquals(404, PortalServer.get("/__Streaming.portal?file=/a/../../index.portal").status);
        assertEquals(404, PortalServer.get("/nothere.portal").status);
    }

    @Test
    void portletSuspendedByItsInstanceIdIsNotRendered() throws Exception {
        ServiceLevelManager levels = ServiceLevelManagerFactory.getInstance().getServiceLevelManager("/portal");
        // Suspending instance 102 must drop Greeting 2 from the page while Greeting 1 still
        // renders.
        levels.setServiceLevelForInstanceId("102", PortletServiceLevel.suspended);
        try {
            String html = PortalServer.get("/prefs.portal").body;
            assertTrue(html.contains("Greeting 1") && !html.contains("Greeting 2"), html);
        } finally {
            // Setting null clears the level so that later tests render instance 102 again.
            levels.setServiceLevelForInstanceId("102", null);
        }
    }

    @Test
    void standalonePortletRendersOnePortletUnderItsLabel() throws Exception {
        // The instanceLabel parameter becomes the window label, which shows up in the portlet's
        // URLs.
        String html = PortalServer.get("/hello.portlet?_portlet.instanceLabel=L").body;
        assertTrue(html.contains("Hello from the hello portlet!"), html);
        assertTrue(html.contains("_windowLabel=L"), html);
        assertTrue(!html.contains("This is the info portlet."), html);
    }

    @Test
    void contentTypeParameterSetsTheCharset() throws Exception {
        // The parameter is the URL-encoded form of text/html;charset=ISO-8859-1.
        PortalServer.Response response =
            PortalServer.get("/index.portal?_portlet.contentType=text%2Fhtml%3Bcharset%3DISO-8859-1");
        assertEquals("text/html;charset=ISO-8859-1", response.headers.get("Content-Type").get(0));
    }

    @Test
    void localisedFileIsChosenByTheBrowserLocale() throws Exception {
        // A new client per locale keeps any session from one request out of the next.
        assertTrue(new PortalServer.Client().header("Accept-Language", "en").get("/l10n/greeting.portlet")
            .body.contains("Good morning"));
        assertTrue(new PortalServer.Client().header("Accept-Language", "de").get("/l10n/greeting.portlet")
            .body.contains("Guten Morgen"));
    }

    @Test
    void editedDesktopAndJspFilesAreReadAgain() throws Exception {
        ScratchPortal portal = ScratchPortal.start("reload", Collections.emptyMap(), null);
        File desktop = ScratchPortal.dir("reload").resolve("reloadtest.portal").toFile();
        // The source desktop is read relative to the working directory.
        String source = new String(Files.readAllBytes(new File("src/main/webapp/index.portal").toPath()),
            StandardCharsets.UTF_8);
        try {
            Files.write(desktop.toPath(), source.getBytes(StandardCharsets.UTF_8));
            assertTrue(waitFor(portal.url("/reloadtest.portal"), "Second Page"));
            Files.write(desktop.toPath(), source.replace("Second Page", "Edited Page").getBytes(StandardCharsets.UTF_8));
            // The modification time is set two seconds ahead so the edit counts as newer than the
            // copy already read, even where file times are coarse.
            desktop.setLastModified(System.currentTimeMillis() + 2000);
            assertTrue(waitFor(portal.url("/reloadtest.portal"), "Edited Page"));
            // a JSP edit is seen by the next request
            File jsp = ScratchPortal.dir("reload").resolve("portlets/hello/hello.jsp").toFile();
            String hello = new String(Files.readAllBytes(jsp.toPath()), StandardCharsets.UTF_8);
            Files.write(jsp.toPath(), hello.replace("Hello from", "Edited").getBytes(StandardCharsets.UTF_8));
            jsp.setLastModified(System.currentTimeMillis() + 2000);
            // A single request, with no polling, must already see the JSP edit.
            String html = PortalServer.get(portal.url("/reloadtest.portal")).body;
            assertTrue(html.contains("Edited the hello portlet!"), html);
        } finally {
            portal.stop();
        }
    }

    /**
     * Polls up to 20 times, 500 ms apart (about 10 seconds), and returns true on the first body
     * that contains the text. It returns false if the text never appears, and there is no sleep
     * after a hit.
     */
    private static boolean waitFor(String path, String text) throws Exception {
        for (int i = 0; i < 20; i++) {
            if (PortalServer.get(path).body.contains(text)) {
                return true;
            }
            Thread.sleep(500);
        }
        return false;
    }
}
