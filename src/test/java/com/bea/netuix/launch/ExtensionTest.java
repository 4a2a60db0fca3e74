/*
 * Loads the extended.portal desktop and checks the HTML for what the extension file adds: a book
 * page, a portlet in a page placeholder and a replacement look and feel. It also checks that
 * index.portal shows none of these. Order is checked by comparing indexOf positions within one
 * response.
 */
package com.bea.netuix.launch;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * WEB-INF/extensions/netuix-extension-sample.xml extends extended.portal without changing it.
 */
class ExtensionTest {

    private static final String DESKTOP = "/extended.portal";

    @Test
    void bookExtensionAddsPageAfterStartPage() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        String html = client.get(DESKTOP).body;
        int start = html.indexOf("_pageLabel=exthome\">Start</a>");
        int news = html.indexOf("_pageLabel=extnews\">News</a>");
        // start > 0 rules out -1 (not found), and news > start then requires the News link to
        // appear after Start.
        assertTrue(start > 0 && news > start, html);

        // Following the new page's label on the same client renders the extension page's own
        // content.
        String page = client.get(DESKTOP + "?_nfpb=true&_pageLabel=extnews").body;
        assertTrue(page.contains("<p>News from the extension page.</p>"), page);
    }

    @Test
    void pageExtensionPutsPortletIntoSecondPlaceholder() throws Exception {
        String html = PortalServer.get(DESKTOP).body;
        int hello = html.indexOf("Hello from the hello portlet!");
        int notes = html.indexOf("<span class=\"title\">Extension Notes</span>");
        // The hello text must appear, and the notes portlet title must come after it, in the
        // second placeholder.
        assertTrue(hello > 0 && notes > hello, html);
        assertTrue(html.contains("<p>Notes added by an extension.</p>"), html);
        // The notes portlet's window is labelled extnotes_1, and its maximize link is HTML-escaped
        // with &amp;.
        assertTrue(html.contains("_windowLabel=extnotes_1&amp;_state=maximized"), html);
    }

    @Test
    void desktopExtensionReplacesLookAndFeel() throws Exception {
        String html = PortalServer.get(DESKTOP).body;
        assertTrue(html.contains("href=\"/portal/extended/skins/extended/css/extended.css\""), html);
        // The default skin's stylesheet is absent, so the extension's look and feel replaces it
        // rather than being added alongside it.
        assertFalse(html.contains("skins/default/css/skin.css"), html);
        // the extension's skeleton writes the look and feel's title in the header
        assertTrue(html.contains("Look and feel: <span class=\"laf-title\">Extended Look</span>"), html);
        // titlebar button order: maximized first, then the other buttons
        int maximize = html.indexOf("_windowLabel=exthello&amp;_state=maximized");
        int minimize = html.indexOf("_windowLabel=exthello&amp;_state=minimized");
        // Both indexes must be found, and the maximize link must come first.
        assertTrue(maximize > 0 && minimize > maximize, html);
    }

    @Test
    void otherDesktopsAreNotExtended() throws Exception {
        String html = PortalServer.get("/index.portal").body;
        assertTrue(html.contains("framework/skins/default/css/skin.css"), html);
        assertFalse(html.contains("Extension Notes"), html);
        assertFalse(html.contains("extnews"), html);
    }
}
