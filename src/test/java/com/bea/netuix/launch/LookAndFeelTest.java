/*
 * Renders laf.portal and checks how its look and feel shapes the page. This covers head
 * stylesheets and scripts with gene values, body onload and onunload fragments, a themed portlet,
 * skin images and titlebar button order. It also covers the Debug and html element controls. Many
 * checks look only at the text before </head>, cut out by head. The reinit test changes skin,
 * chromosome and skeleton on one client through parameters on the skins window, then checks that a
 * later plain request on that client keeps the change.
 */
package com.bea.netuix.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The look and feel of the rendered look and feel sample (laf.portal): head dependencies and gene
 * values, body script fragments, themes, reinit, skin images, titlebar button order, the Debug
 * control and html element controls.
 */
class LookAndFeelTest {

    private static final String DESKTOP = "/laf.portal";

    /**
     * Returns everything before </head>. end > 0 fails the test when the closing tag is missing.
     */
    private static String head(String html) {
        int end = html.indexOf("</head>");
        assertTrue(end > 0, html);
        return html.substring(0, end);
    }

    @Test
    void headGetsTheSkinsDependenciesWithGeneValues() throws Exception {
        String head = head(PortalServer.get(DESKTOP).body);
        assertTrue(head.contains("<meta name=\"generator\" content=\"sample skin\">"), head);
        // Both meta tags come from the skin's dependencies, not from the desktop.
        assertTrue(head.contains("<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">"), head);
        // found through the links search path: the default skin's css, then the sample's own
        assertTrue(head.contains("href=\"/portal/framework/skins/default/css/skin.css\""), head);
        assertTrue(head.contains("href=\"/portal/laf/skins/sample/css/sample.css\""), head);
        // ${accent} plain, ${fontSize} through the Classifier, ${logo} through the PathResolver
        assertTrue(head.contains(".header { border-bottom: 3px solid #3070b0; font-size: 16px; }"), head);
        assertTrue(head.contains("logo: \"/portal/laf/skins/sample/images/logo.gif\""), head);
    }

    @Test
    void portletWindowDependenciesAndScriptFragmentsReachHeadAndBody() throws Exception {
        String html = PortalServer.get(DESKTOP).body;
        String head = head(html);
        assertTrue(head.contains("href=\"/portal/laf/portlets/widget/widget.css\""), head);
        assertTrue(head.contains("<script src=\"/portal/laf/portlets/widget/js/widget.js\""), head);
        // The onload fragments are joined with ";", the skin's first and then the widget's. Their
        // quotes are written as &#39;.
        assertTrue(html.contains("<body onload=\"document.body.className = &#39;loaded&#39;;widgetStart();\""
            + " onunload=\"lafSkin = null;\">"), html);
    }

    @Test
    void themedPortletGetsTheThemesSkin() throws Exception {
        String html = PortalServer.get(DESKTOP).body;
        assertTrue(head(html).contains("href=\"/portal/laf/skins/sample/themes/alert/css/alert.css\""),
            html);
        // The \n breaks must match exactly: the theme div wraps the window div, which directly
        // holds the portlet's paragraph.
        assertTrue(html.contains("<div class=\"theme alert\">\n<div class=\"window\">\n"
            + "<p>This portlet sits in the alert theme.</p>"), html);
    }

    @Test
    void reinitSwitchesChromosomeSkinAndSkeletonForLaterRequests() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        client.get(DESKTOP);
        // The warm chromosome changes the accent from #3070b0 to #c05020, while the font size
        // stays 16px.
        String warm = client.get(DESKTOP + "?_nfpb=true&_windowLabel=skins&skin=sample&chromosome=warm").body;
        assertTrue(warm.contains("border-bottom: 3px solid #c05020;"), warm);
        assertTrue(warm.contains("font-size: 16px"), warm);

        // The xhtml skeleton changes the doctype and adds the XHTML namespace to the html element.
        String xhtml = client.get(DESKTOP + "?_nfpb=true&_windowLabel=skins&skin=sample&skeleton=xhtml").body;
        assertTrue(xhtml.startsWith("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\""), xhtml);
        assertTrue(xhtml.contains("<html xmlns=\"http://www.w3.org/1999/xhtml\">"), xhtml);

        // This request names no skeleton, yet the xhtml skeleton is still in use. With the xhtml
        // Accept header, the response is served as application/xhtml+xml in UTF-8.
        PortalServer.Response kept = client.header("Accept", "application/xhtml+xml").get(DESKTOP + "?_nfpb=true");
        assertEquals("application/xhtml+xml;charset=UTF-8", kept.headers.get("Content-Type").get(0));
        assertTrue(kept.body.contains("<span class=\"skeleton\">/laf/skeletons/xhtml</span>"), kept.body);

        // skin=default switches back, and sample.css drops out of the page.
        String plain = client.get(DESKTOP + "?_nfpb=true&_windowLabel=skins&skin=default").body;
        assertTrue(plain.contains("<span class=\"skin\">/framework/skins/default</span>"), plain);
        assertFalse(plain.contains("sample.css"), plain);
    }

    @Test
    void skinImagesAreFoundAlongTheImagesSearchPath() throws Exception {
        String html = PortalServer.get(DESKTOP).body;
        assertTrue(html.contains("logo.gif = <span class=\"logo\">/portal/laf/skins/sample/images/logo.gif</span>"), html);
        // The logo resolves under the sample skin, while minimize.gif and maximize.gif resolve
        // under the default skin further along the path.
        assertTrue(html.contains("<span class=\"minimize\">/portal/framework/skins/default/images/minimize.gif</span>"), html);
        assertTrue(html.contains("<img src=\"/portal/framework/skins/default/images/maximize.gif\" alt=\"Maximize\">"), html);
    }

    @Test
    void titlebarButtonsFollowTheLookAndFeelsButtonOrder() throws Exception {
        String html = PortalServer.get(DESKTOP).body;
        // Collects each _state value of the skins window's links in document order. The space
        // added after each one explains the trailing space in the expected string.
        Matcher m = Pattern.compile("_windowLabel=skins&amp;_state=(\\w+)").matcher(html);
        StringBuilder order = new StringBuilder();
        while (m.find()) {
            order.append(m.group(1)).append(' ');
        }
        // declared delete, minimize, maximize; ordered maximized, minimized, then the others
        assertEquals("maximized minimized delete ", order.toString());
    }

    @Test
    void debugControlsWriteTheirTextOrIncludeTheirContent() throws Exception {
        String html = PortalServer.get(DESKTOP).body;
        // The header Debug control writes its text as given, and the footer control wraps its
        // content in a debug div.
        assertTrue(html.contains("<table border='1'><tr><td><H1>header rendered</H1></td></tr></table>"), html);
        assertTrue(html.contains("<div class=\"debug\">Debug: footer rendered</div>"), html);
    }

    @Test
    void htmlElementControlsRenderTheirElements() throws Exception {
        String html = PortalServer.get(DESKTOP).body;
        // The double spaces after "div" and "span" are part of the exact markup the element
        // controls write.
        assertTrue(html.contains("<div  id=\"banner\" class=\"banner\" onclick=\"this.className='banner clicked'\">"
            + "<span  class=\"name\">Look and Feel Sample</span></div>"), html);
    }
}
