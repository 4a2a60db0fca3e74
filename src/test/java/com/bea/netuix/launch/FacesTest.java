/*
 * Drives the Faces portlet of adapters.portal by loading the desktop and then posting its forms as
 * a browser would. Each post carries the form's action URL and its javax.faces.ViewState value,
 * both taken from the previous response. The steps must therefore be chained in order on one
 * client, each submit reading the HTML the last request returned.
 */
package com.bea.netuix.launch;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The Faces portlet of the adapters.portal sample (views /adapters/faces/first.jsp and
 * second.jsp, WEB-INF/faces-config.xml).
 */
class FacesTest {

    /** Submits the form with the button (name, value), as a browser would. */
    private static String submit(PortalServer.Client client, String html, String form, String button,
            String value) throws Exception {
        // The lazy .*? takes the first ViewState field after the named form's opening tag. Group 1
        // is the form's action and group 2 is the view state value.
        Matcher m = Pattern.compile("(?s)<form id=\"" + form + "\"[^>]*action=\"([^\"]*)\".*?"
                + "name=\"javax.faces.ViewState\"[^>]*value=\"([^\"]*)\"").matcher(html);
        // If the form is not in the page, the failure message shows the whole HTML.
        assertTrue(m.find(), html);
        // Posts the form id under its own name, the clicked button's name and value, and the view
        // state scraped from the page.
        return client.post(m.group(1), form, form, button, value, "javax.faces.ViewState", m.group(2)).body;
    }

    @Test
    void buttonMovesThePortletFromTheFirstViewToTheSecond() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        String html = client.get("/adapters.portal").body;
        assertTrue(html.contains("<p>Faces first view.</p>"), html);
        // The window's view id parameter _nffvid holds the URL-encoded path
        // /portal/adapters/faces/first.faces.
        assertTrue(html.contains("_windowLabel=faces&amp;_nffvid=%2Fportal%2Fadapters%2Ffaces%2Ffirst.faces"), html);
        html = submit(client, html, "firstForm", "firstForm:next", "Next");
        assertTrue(html.contains("<p>Faces second view.</p>"), html);
        assertTrue(html.contains("<li>Received Faces event secondShown from faces</li>"), html);
        // The Faces script resource is requested with ln=javax.faces after any extra query text.
        assertTrue(html.matches("(?s).*<script type=\"text/javascript\" src=\"/portal/javax.faces.resource/jsf.js.faces[^\"]*\\?ln=javax.faces\">.*"), html);
        html = submit(client, html, "secondForm", "secondForm:back", "secondForm:back");
        assertTrue(html.contains("<p>Faces first view.</p>"), html);
    }

    @Test
    void doOutcomeRunsAPageFlowAction() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        String html = submit(client, client.get("/adapters.portal").body, "firstForm", "firstForm:next", "Next");
        // The "flow" button's outcome runs a page flow action, and the portlet returns to the
        // first view.
        html = submit(client, html, "secondForm", "secondForm:flow", "Back through the page flow");
        assertTrue(html.contains("<p>Faces first view.</p>"), html);
        assertTrue(html.contains("<li>Received page flow action fromFaces from faces</li>"), html);
    }

    @Test
    void viewIdUnderWebInfIsIgnored() throws Exception {
        String html = new PortalServer.Client()
            .get("/adapters.portal?_nfpb=true&_windowLabel=faces&_nffvid=%2Fportal%2FWEB-INF%2Fweb.xml").body;
        assertTrue(html.contains("<p>Faces first view.</p>"), html);
        assertFalse(html.contains("web-app"), html);
    }
}
