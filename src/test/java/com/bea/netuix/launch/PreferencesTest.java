/*
 * Checks portlet preferences end to end: three tests render prefs.portal on the shared portal and
 * look for the JSP's output, and one builds a PortletPreferencesImpl directly and calls store().
 */
package com.bea.netuix.launch;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bea.netuix.servlets.controls.portlet.PortletPreferencesImpl;
import com.bea.portlet.prefs.PortletCloneNotSupportedException;
import com.bea.portlet.prefs.Preference;
import com.bea.portlet.prefs.spi.PortletPreferencesId;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * Preferences of the greeting portlets of prefs.portal (instances 101 and 102).
 */
class PreferencesTest {

    private static final String PREFS = "/prefs.portal";

    @Test
    void declaredPreferencesAreShownByTheJsp() throws Exception {
        String html = PortalServer.get(PREFS).body;
        assertTrue(html.contains("<p>Greeting: Hello</p>"), html);
        assertTrue(html.contains("<p>Owner: admin (read-only: true)</p>"), html);
        assertTrue(html.contains("<p>Colors: [red, green]</p>"), html);
    }

    @Test
    void editModePostbackStoresTheGreetingForItsInstanceOnly() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        // Opens greeting_2 in edit mode; the post below reuses this client, so it sends back the
        // cookies this response set.
        String html = client.get(PREFS + "?_nfpb=true&_windowLabel=greeting_2&_mode=edit").body;
        assertTrue(html.contains("name=\"greeting\" value=\"Hello\""), html);
        html = client.post(PREFS, "_nfpb", "true", "_windowLabel", "greeting_2", "greeting", "Bonjour").body;
        assertTrue(html.contains("Result: stored"), html);

        // A new client without cookies renders the page the way a fresh visitor sees it.
        html = PortalServer.get(PREFS).body;
        // The page is split at the second portlet's title: Hello must come before it and Bonjour
        // after it, so the change reached the second portlet only.
        int second = html.indexOf("Greeting 2");
        assertTrue(html.indexOf("<p>Greeting: Hello</p>") < second, html);
        assertTrue(html.indexOf("<p>Greeting: Bonjour</p>") > second, html);
    }

    @Test
    void readOnlyPreferenceRefusesAChange() throws Exception {
        // Posts an allowed change together with a change to the read-only owner; the expected
        // outcome is a refusal, with the owner unchanged.
        String html = new PortalServer.Client().post(PREFS, "_nfpb", "true", "_windowLabel", "greeting_1",
            "greeting", "Hi", "owner", "eve").body;
        assertTrue(html.contains("Result: refused: Portlet preference owner is read-only."), html);
        assertTrue(html.contains("<p>Owner: admin (read-only: true)</p>"), html);
    }

    @Test
    void portletWithoutInstanceIdCannotStore() {
        // With NO_INSTANCE in the id, store() is expected to throw
        // PortletCloneNotSupportedException instead of storing.
        PortletPreferencesId id = new PortletPreferencesId(PortletPreferencesId.NO_INSTANCE, "portal", null, null);
        PortletPreferencesImpl prefs = new PortletPreferencesImpl(id,
            Collections.singletonMap("greeting",
                Preference.createPreference("greeting", null, "Hello", true, false)),
            null, false, null);
        assertThrows(PortletCloneNotSupportedException.class, prefs::store);
    }
}
