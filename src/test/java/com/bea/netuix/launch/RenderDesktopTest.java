package com.bea.netuix.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
        assertTrue(html.contains("_pageLabel=home\">Home</a>"), html);
        assertTrue(html.contains("_pageLabel=second\">Second Page</a>"), html);
        assertTrue(html.contains("Hello from the hello portlet!"), html);
        assertTrue(html.contains("This is the info portlet."), html);
    }

    @Test
    void missingDesktopFileGives404() throws Exception {
        assertEquals(404, PortalServer.get("/nothere.portal").status);
    }
}
