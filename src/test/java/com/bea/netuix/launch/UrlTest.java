/*
 * Checks the URLs that the links portlet of urls.portal renders. Each link is found by the id of
 * its anchor, and is often followed to check the page it leads to. Most tests use the shared
 * sample portal via PortalServer. The last four use a ScratchPortal that scratch() builds once, on
 * first use, with an edited URL template config and web.xml, and that stopScratch shuts down after
 * all tests.
 */
package com.bea.netuix.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Portal URLs (urls.portal and its links portlet, urls/links.jsp) and URL compression.
 */
class UrlTest {
    /** Without a "default" URL template, with a "current" one, real URL compression and an error page. */
    private static ScratchPortal scratch;

    @AfterAll
    static void stopScratch() {
        // scratch stays null when no test that needs it has run.
        if (scratch != null) {
            scratch.stop();
        }
    }

    /** The page at url (a path or an absolute URL) for a client that already has its session cookie. */
    private static String links(PortalServer.Client client, String url) throws Exception {
        // The first request, with the query cut off (so "/urls.portal?_nfpb=true&_nfcd=club"
        // becomes "/urls.portal"), gives the client its session cookie. The second request, with
        // its parameters, then renders inside that session.
        client.get(url.replaceFirst("\\?.*", ""));
        return client.get(url).body;
    }

    static String href(String html, String id) {
        // The pattern needs the id attribute directly followed by href. The first such anchor
        // wins, and a missing one fails the test.
        Matcher m = Pattern.compile("id=\"" + Pattern.quote(id) + "\" href=\"([^\"]*)\"").matcher(html);
        assertTrue(m.find(), "no link " + id + " in " + html);
        // The "&amp;" escapes are undone so the URL can be compared or requested as it is.
        return m.group(1).replace("&amp;", "&");
    }

    @Test
    void genericUrlIsTheDesktopUrlWithItsParameters() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        String url = href(links(client, "/urls.portal"), "generic");
        // The note's "&" is encoded as %26 and its spaces as "+".
        assertEquals(PortalServer.base() + "/urls.portal?note=plain+%26+simple", url);
        assertTrue(client.get(url).body.contains("<li class=\"active\"><a"));
    }

    @Test
    void postbackUrlKeepsCommunityAndPortletParametersOfTheRequest() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        String url = href(links(client, "/urls.portal?_nfpb=true&_nfcd=club&_portlet.title=T"), "postback");
        // The request's _nfcd and _portlet.title parameters are appended after the link's own
        // ones.
        assertEquals(PortalServer.base()
            + "/urls.portal?_nfpb=true&_pageLabel=target&note=via+postback&_nfcd=club&_portlet.title=T", url);
        assertTrue(client.get(url).body.contains("Target page; note: via postback"));
    }

    @Test
    void windowUrlsTargetTheNamedWindowOrTheCurrentOne() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        String html = links(client, "/urls.portal");
        assertEquals(PortalServer.base() + "/urls.portal?_nfpb=true&_windowLabel=target&_state=maximized",
            href(html, "window"));
        String page = client.get(href(html, "self")).body;
        // After following the "self" link, the links window offers a Restore button back to the
        // normal state.
        assertTrue(page.contains("_windowLabel=links&amp;_state=normal\" title=\"Restore\""), page);
    }

    @Test
    void standalonePortletUrlCarriesTheLookAndFeelParameters() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        String url = href(links(client, "/urls.portal"), "standalone");
        // This is only a prefix check, so further parameters may follow.
        assertTrue(url.startsWith(PortalServer.base() + "/hello.portlet?_nfpb=true&_portlet.lafUniqueId=urlsLaf"
            + "&_portlet.portalUrl=%2Fportal%2Furls.portal&_portlet.portalId=urls&_portlet.contentType=text%2Fhtml"), url);
        assertTrue(client.get(url).body.contains("Hello from the hello portlet!"));
    }

    @Test
    void resourceUrlIsThePathAlone() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        String url = href(links(client, "/urls.portal?_nfpb=true&_nfam=enabled"), "resource");
        assertEquals(PortalServer.base() + "/framework/skins/default/css/skin.css", url);
        assertEquals(200, client.get(url).status);
    }

    @Test
    void namedTemplateFormatsTheUrl() throws Exception {
        // "compressed" has {url:compression}: compressed URLs use a plain '&' (no compressor here)
        String url = links(new PortalServer.Client(), "/urls.portal?_nfpb=true&_nfcd=club");
        assertTrue(url.contains("id=\"postback-compressed\" href=\"" + PortalServer.base()
            + "/urls.portal?_nfpb=true&_pageLabel=target&note=via+postback&_nfcd=club\""), url);
        assertTrue(url.contains("/urls.portal?_nfpb=true&amp;_pageLabel=target&amp;note=via+postback"), url);
    }

    @Test
    void compressionServletForwardsToTheExpandedUrlElseToItsDefaultPage() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        // Encoding the whole target makes it the single __c value; the space in "from uc" becomes
        // "+".
        String target = URLEncoder.encode("/urls.portal?_nfpb=true&_pageLabel=target&note=from uc", "UTF-8");
        assertTrue(client.get("/uc?__c=" + target).body.contains("Target page; note: from uc"));
        assertTrue(client.get("/uc").body.contains("<title>Sample Portal</title>"));
    }

    @Test
    void compressionForwardThatLoopsBackToTheServletFails() throws Exception {
        // __c decodes to "/uc?__c=1", a forward back to the servlet itself, which answers 500.
        assertEquals(500, PortalServer.get("/uc?__c=%2Fuc%3F__c%3D1").status);
    }

    private static ScratchPortal scratch() throws Exception {
        // Built once on first call and reused by every later scratch test.
        if (scratch == null) {
            // Maps paths inside the web application to functions from old file content to new
            // content; LinkedHashMap keeps the edits in the order they were put.
            Map<String, UnaryOperator<String>> edits = new LinkedHashMap<String, UnaryOperator<String>>();
            // The old content is ignored and replaced by two templates. "compressed" starts with
            // {url:compression}, and "current" adds {url:currentPage}; no "default" template
            // remains.
            edits.put("WEB-INF/beehive-url-template-config.xml", old -> "<url-template-config>\n"
                + "<url-template><name>compressed</name><value>{url:compression}{url:scheme}://{url:domain}:{url:port}"
                + "{url:path}?{url:queryString}</value></url-template>\n"
                + "<url-template><name>current</name><value>{url:scheme}://{url:domain}:{url:port}"
                + "{url:path}?{url:currentPage}{url:queryString}</value></url-template>\n"
                + "</url-template-config>\n");
            // Swaps the defaultPage init parameter for errorPage, so the compression servlet has
            // an error page but no default page.
            edits.put("WEB-INF/web.xml", old -> old.replaceFirst(
                "<param-name>defaultPage</param-name>\\s*<param-value>/index.portal</param-value>",
                "<param-name>errorPage</param-name><param-value>/urls/ucerror.jsp</param-value>"));
            // test resources urls/: com/bea/portlet/compression/urlcompression.properties names
            // StoredUrlCompression
            scratch = ScratchPortal.start("urls", edits,
                Paths.get(UrlTest.class.getResource("/urls").toURI()).toString());
        }
        return scratch;
    }

    @Test
    void withoutDefaultTemplateUrlsAreBuiltPlainAndCompressedUrlsGoThroughTheServlet() throws Exception {
        ScratchPortal portal = scratch();
        PortalServer.Client client = new PortalServer.Client();
        String html = links(client, portal.url("/urls.portal?_nfpb=true"));
        assertEquals(portal.url("/urls.portal?note=plain+%26+simple"), href(html, "generic"));
        String compressed = href(html, "postback-compressed");
        // Only digits may follow "__c=", e.g. "/uc?__c=42".
        assertTrue(compressed.matches(Pattern.quote(portal.url("/uc?__c=")) + "[0-9]+"), compressed);
        assertTrue(client.get(compressed).body.contains("Target page; note: via postback"));
    }

    @Test
    void currentPageTokenAddsTheActivePage() throws Exception {
        ScratchPortal portal = scratch();
        String html = links(new PortalServer.Client(), portal.url("/urls.portal?_nfpb=true&template=current"));
        // The active page, links, is appended as _pageLabel=links.
        assertEquals(portal.url("/urls.portal?note=plain+%26+simple&_pageLabel=links"), href(html, "generic-current"));
        // a URL with its own page label keeps it
        assertEquals(portal.url("/urls.portal?_nfpb=true&_pageLabel=target&note=via+postback"),
            href(html, "postback-current"));
    }

    @Test
    void urlCompressionParameterDecidesAndStaysOutOfTheUrl() throws Exception {
        ScratchPortal portal = scratch();
        PortalServer.Client client = new PortalServer.Client();
        String off = links(client, portal.url("/urls.portal?_nfpb=true&urlCompression=false"));
        // With urlCompression=false the link is plain, and the parameter itself is not copied into
        // it.
        assertEquals(portal.url("/urls.portal?note=plain+%26+simple"), href(off, "generic-compressed"));
        String on = client.get(portal.url("/urls.portal?_nfpb=true&urlCompression=true")).body;
        assertTrue(href(on, "generic-compressed").startsWith(portal.url("/uc?__c=")));
    }

    @Test
    void unknownCompressedUrlGoesToTheErrorPageAndNoUrlTo404() throws Exception {
        ScratchPortal portal = scratch();
        // An unknown number reaches the errorPage JSP with a message naming it.
        assertTrue(PortalServer.get(portal.url("/uc?__c=999")).body.contains("cannot be followed: no compressed URL 999"));
        // Without __c and without a defaultPage, the servlet answers 404.
        assertEquals(404, PortalServer.get(portal.url("/uc")).status);
    }
}
