/*
 * Exercises the hello portlet of javaportlets.portal over HTTP: view, edit and help modes, window
 * states, action and render URLs, the x-bea-rt-client header, and parameter namespacing. As the
 * tests show, the window's parameters carry the prefix jphello_. body checks for status 200 before
 * returning the markup, so a failed request reports its body instead of a missing string. The
 * greeting set in edit mode is seen by later sessions, so the test that changes it restores it in
 * a finally block.
 */
package com.bea.netuix.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The JSR-168 portlet "hello" (sample.portlets.HelloPortlet) in javaportlets.portal, run by the
 * portlet container behind JavaPortlet.
 */
class JavaPortletTest {

    private static final String DESKTOP = "/javaportlets.portal";
    /**
     * Addresses the jphello window; tests add _mode, _state, _urlType or jphello_ parameters to
     * it.
     */
    private static final String WINDOW = DESKTOP + "?_nfpb=true&_windowLabel=jphello";

    /**
     * A status other than 200 fails here, with the body as the message.
     */
    private static String body(PortalServer.Response response) {
        assertEquals(200, response.status, response.body);
        return response.body;
    }

    @Test
    void rendersPortletMarkupAndTitleFromPortletXml() throws Exception {
        String html = body(PortalServer.get(DESKTOP));
        assertTrue(html.contains("Hello Portlet</span>"), html);
        assertTrue(html.contains("<p class=\"hello-greeting\">Hello, stranger!</p>"), html);
        assertTrue(html.contains("name=\"jphello_name\""), html);
    }

    @Test
    void actionUrlRunsProcessActionAndTheRenderShowsItsParameters() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        String html = body(client.get(DESKTOP));
        // Takes the first post form's action URL. It must carry _urlType=action, so posting to it
        // goes through the action phase before rendering.
        Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(html);
        assertTrue(action.find(), html);
        assertTrue(action.group(1).contains("_urlType=action"), action.group(1));
        // The namespaced field jphello_name=Ann comes back in the rendered greeting.
        html = body(client.post(action.group(1), "jphello_name", "Ann"));
        assertTrue(html.contains("<p class=\"hello-greeting\">Hello, Ann!</p>"), html);
    }

    @Test
    void renderUrlParametersReachTheRender() throws Exception {
        String html = body(PortalServer.get(WINDOW + "&_urlType=render&jphello_name=Bob"));
        assertTrue(html.contains("Hello, Bob!"), html);
    }

    @Test
    void editModeAndMaximizeFromTitlebarButtons() throws Exception {
        String html = body(PortalServer.get(DESKTOP));
        assertTrue(html.contains("_windowLabel=jphello&amp;_mode=edit\" title=\"Edit\""), html);
        assertTrue(html.contains("_windowLabel=jphello&amp;_mode=help\" title=\"Help\""), html);
        assertTrue(html.contains("_windowLabel=jphello&amp;_state=maximized\" title=\"Maximize\""), html);

        html = body(PortalServer.get(WINDOW + "&_mode=edit"));
        // Edit mode shows the current greeting, "Hello", in a jphello_greeting field.
        assertTrue(html.contains("name=\"jphello_greeting\" value=\"Hello\""), html);
        assertTrue(html.contains("jphello_op=setGreeting"), html);
        assertTrue(html.contains("_mode=view\" title=\"View\""), html);

        html = body(PortalServer.get(WINDOW + "&_state=maximized"));
        assertTrue(html.contains("_state=normal\" title=\"Restore\""), html);
        // When the window is maximized, no placeholder markup is written, so the page holds only
        // this window.
        assertFalse(html.contains("class=\"placeholder"), html);
        assertTrue(html.contains("<p class=\"hello-note\">Window state changed to maximized.</p>"), html);
    }

    @Test
    void editModeStoresTheGreetingForNewSessions() throws Exception {
        // finally puts "Hello" back, because the stored greeting reaches new sessions and the
        // other tests expect "Hello, stranger!".
        try {
            assertTrue(setGreeting("Howdy").contains("<p class=\"hello-greeting\">Howdy, stranger!</p>"));
            // This request does not use setGreeting's client, so the greeting is not kept only in
            // that client's session.
            String html = body(PortalServer.get(DESKTOP));
            assertTrue(html.contains("<p class=\"hello-greeting\">Howdy, stranger!</p>"), html);
        } finally {
            setGreeting("Hello");
        }
    }

    /**
     * Opens edit mode on a fresh client and posts the first form's action with jphello_greeting
     * set to the given text. It returns the page rendered after the post.
     */
    private static String setGreeting(String greeting) throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        String html = body(client.get(WINDOW + "&_mode=edit"));
        Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(html);
        assertTrue(action.find(), html);
        return body(client.post(action.group(1), "jphello_greeting", greeting));
    }

    @Test
    void helpModeIncludesJspThroughPortletRequestDispatcher() throws Exception {
        String html = body(PortalServer.get(WINDOW + "&_mode=help"));
        assertTrue(html.contains("Help for the <b>hello</b> portlet"), html);
        assertTrue(html.contains("<span class=\"hello-help-mode\">help</span>"), html);
        // The Back link is a render URL that returns the window to view mode.
        assertTrue(html.contains("_windowLabel=jphello&amp;_urlType=render&amp;_mode=view\">Back"), html);
    }

    @Test
    void rtClientHeaderReturnsMarkupWithoutWindow() throws Exception {
        // With this header, a render request addressed to jphello returns bare portlet markup,
        // with no titlebar or window wrapper.
        PortalServer.Client client = new PortalServer.Client().header("x-bea-rt-client", "true");
        String html = body(client.get(WINDOW + "&_urlType=render&jphello_name=Zed"));
        assertTrue(html.contains("Hello, Zed!"), html);
        assertFalse(html.contains("class=\"titlebar\""), html);
        assertFalse(html.contains("class=\"window\""), html);
    }

    @Test
    void rtClientHeaderForAnotherWindowKeepsTheWindow() throws Exception {
        PortalServer.Client client = new PortalServer.Client().header("x-bea-rt-client", "true");
        // The window label "other" is not jphello, so the full page comes back with its titlebar
        // and the default greeting.
        String html = body(client.get(DESKTOP + "?_nfpb=true&_windowLabel=other"));
        assertTrue(html.contains("class=\"titlebar\""), html);
        assertTrue(html.contains("Hello, stranger!"), html);
    }

    @Test
    void portletNameDefaultsToDefinitionLabel() throws Exception {
        // On page jpmore, the portlet's field carries the prefix jphello2_.
        String html = body(PortalServer.get(DESKTOP + "?_nfpb=true&_pageLabel=jpmore"));
        assertTrue(html.contains("name=\"jphello2_name\""), html);
    }

    @Test
    void parametersOutsideTheWindowNamespaceAreNotThePortlets() throws Exception {
        // The plain parameter name=Eve lacks the jphello_ prefix, so the greeting stays
        // "stranger".
        String html = body(PortalServer.get(WINDOW + "&_urlType=render&name=Eve"));
        assertTrue(html.contains("Hello, stranger!"), html);
        // This action targets the window "other", so the jphello_name value does not reach
        // jphello.
        html = body(new PortalServer.Client().post(DESKTOP + "?_nfpb=true&_windowLabel=other&_urlType=action",
            "jphello_name", "Mallory"));
        assertTrue(html.contains("Hello, stranger!"), html);
    }
}
