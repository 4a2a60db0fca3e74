/*
 * Each test drives the sample desktop over HTTP through its own PortalServer.Client and asserts on
 * the returned HTML. A test first loads the desktop, then either follows links found in the
 * rendered page or builds query strings with _nfpb=true plus one request parameter (_pageLabel,
 * _windowLabel with _state or _mode, _jspcc, the _meta parameters or _eventName). A bare
 * "?_nfpb=true" request afterwards checks that a choice stays in effect for later requests of the
 * same client. Test helpers fail on anything but status 200 and on a missing link or active tab.
 */
package com.bea.netuix.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Postbacks on the sample desktop (index.portal): page navigation, window state and mode, JSP
 * content changes, backing files, meta search and custom events, following the links the
 * rendered HTML gives.
 */
class PostbackTest {

    /**
     * Path of the desktop relative to the server; rendered links carry PortalServer.base() in
     * front of it, as the expected href of the nested book shows.
     */
    private static final String DESKTOP = "/index.portal";

    /** The href of the first link whose href contains the given text. */
    private static String link(String html, String hrefPart) {
        // The pattern runs on raw HTML, where ampersands appear as &amp;, so a hrefPart with two
        // parameters must be written with &amp;, e.g. "_windowLabel=hello&amp;_state=maximized";
        // the text is quoted, so its dots and question marks are literal.
        Matcher m = Pattern.compile("href=\"([^\"]*" + Pattern.quote(hrefPart) + "[^\"]*)\"")
            .matcher(html);
        assertTrue(m.find(), "no link with " + hrefPart + " in " + html);
        // The whole attribute value is returned, entities included, and is passed as is to the
        // client.
        return m.group(1);
    }

    private static String activeTab(String html) {
        // Only the first match counts, so when a page shows several menus, the first active item
        // in document order gives the label; the label must be plain text without nested tags.
        Matcher m = Pattern.compile("<li class=\"active\"><a [^>]*>([^<]*)</a>").matcher(html);
        assertTrue(m.find(), html);
        return m.group(1);
    }

    private static String get(PortalServer.Client client, String url) throws Exception {
        PortalServer.Response response = client.get(url);
        // The body is the failure message, so a server error page shows up in the test report.
        assertEquals(200, response.status, response.body);
        return response.body;
    }

    @Test
    void menuLinkChangesThePageAndTheChoiceIsKeptForTheNextPostback() throws Exception {
        // Requests within one test share this client, so choices made by earlier requests carry
        // over to later ones.
        PortalServer.Client client = new PortalServer.Client();
        String home = get(client, DESKTOP);
        assertEquals("Home", activeTab(home));

        String second = get(client, link(home, "_pageLabel=second"));
        assertEquals("Second Page", activeTab(second));
        assertTrue(second.contains("<span class=\"title\">More Info</span>"), second);
        assertTrue(second.contains("<span class=\"title\">Notes</span>"), second);
        assertFalse(second.contains("Hello from the hello portlet!"), second);

        // No page label is sent, so Second Page being active shows that the earlier choice is
        // kept.
        String next = get(client, DESKTOP + "?_nfpb=true");
        assertEquals("Second Page", activeTab(next));
        assertTrue(next.contains("<span class=\"title\">Notes</span>"), next);
    }

    @Test
    void nestedBookReturnsToItsDefaultPageWhenBroughtBack() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        get(client, DESKTOP);
        String more = get(client, DESKTOP + "?_nfpb=true&_pageLabel=more");
        // On entering the nested book, its first page More One is the active tab.
        assertTrue(more.contains("<li class=\"active\"><a href=\"" + PortalServer.base() + DESKTOP
            + "?_nfpb=true&amp;_pageLabel=more1\">More One</a></li>"), more);

        String two = get(client, link(more, "_pageLabel=more2"));
        assertTrue(two.contains("This is the info portlet."), two);
        // The hello portlet appears on More One only, so its absence shows that More Two replaced
        // it.
        assertFalse(two.contains("Hello from the hello portlet!"), two);

        get(client, DESKTOP + "?_nfpb=true&_pageLabel=home");
        // After leaving the book and coming back, the book shows More One again, not the More Two
        // chosen before.
        String back = get(client, DESKTOP + "?_nfpb=true&_pageLabel=more");
        assertTrue(back.contains("Hello from the hello portlet!"), back);
    }

    @Test
    void titlebarButtonsMaximizeMinimizeAndRestoreAWindow() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        get(client, DESKTOP);
        String home = get(client, DESKTOP);

        String maximized = get(client, link(home, "_windowLabel=hello&amp;_state=maximized"));
        assertTrue(maximized.contains("Hello from the hello portlet!"), maximized);
        assertFalse(maximized.contains("<span class=\"title\">Info</span>"), maximized);
        // The restore link is taken from the maximized page, so the test fails here if maximized
        // windows offer no restore button.
        String restore = link(maximized, "_windowLabel=hello&amp;_state=normal");
        assertTrue(maximized.contains("alt=\"Restore\""), maximized);
        // A plain postback still renders the window maximized.
        assertTrue(get(client, DESKTOP + "?_nfpb=true").contains("alt=\"Restore\""));

        String normal = get(client, restore);
        assertTrue(normal.contains("<span class=\"title\">Info</span>"), normal);

        String minimized = get(client, link(normal, "_windowLabel=info&amp;_state=minimized"));
        // A minimized window keeps its title bar but loses its content.
        assertTrue(minimized.contains("<span class=\"title\">Info</span>"), minimized);
        assertFalse(minimized.contains("This is the info portlet."), minimized);
        assertTrue(minimized.contains("Hello from the hello portlet!"), minimized);
    }

    @Test
    void maximizingOneWindowReturnsTheMaximizedSiblingToNormal() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        get(client, DESKTOP);
        get(client, DESKTOP + "?_nfpb=true&_windowLabel=hello&_state=maximized");
        // Maximizing info while hello is maximized hides hello's content.
        String info = get(client, DESKTOP + "?_nfpb=true&_windowLabel=info&_state=maximized");
        assertFalse(info.contains("Hello from the hello portlet!"), info);

        String restored = get(client, DESKTOP + "?_nfpb=true&_windowLabel=info&_state=normal");
        assertTrue(restored.contains("Hello from the hello portlet!"), restored);
        // Hello is back to normal: its content shows and it again offers a maximize button.
        assertTrue(restored.contains("_windowLabel=hello&amp;_state=maximized"), restored);
    }

    @Test
    void deleteRemovesTheWindowAndFloatMarksIt() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        get(client, DESKTOP);
        String second = get(client, DESKTOP + "?_nfpb=true&_pageLabel=second");
        // The page renders the delete confirmation hook, so the notes window offers deletion.
        assertTrue(second.contains("netuixConfirmDelete"), second);

        String floated = get(client, link(second, "_windowLabel=notes&amp;_state=float"));
        assertTrue(floated.contains("<div class=\"window float\">"), floated);
        // The float marker is still present on the next plain postback.
        floated = get(client, DESKTOP + "?_nfpb=true");
        assertTrue(floated.contains("<div class=\"window float\">"), floated);

        String deleted = get(client, link(floated, "_windowLabel=notes&amp;_state=delete"));
        assertFalse(deleted.contains("<span class=\"title\">Notes</span>"), deleted);
        // Only the notes window is gone; the other window of the page remains.
        assertTrue(deleted.contains("<span class=\"title\">More Info</span>"), deleted);
    }

    @Test
    void modeButtonsShowTheEditAndHelpContent() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        get(client, DESKTOP);
        String second = get(client, DESKTOP + "?_nfpb=true&_pageLabel=second");

        String edit = get(client, link(second, "_windowLabel=notes&amp;_mode=edit"));
        assertTrue(edit.contains("Edit the notes portlet"), edit);
        // Edit content replaces the view, so the view's "Note:" label is absent.
        assertFalse(edit.contains("Note:"), edit);

        String help = get(client, link(edit, "_windowLabel=notes&amp;_mode=help"));
        assertTrue(help.contains("Help: type a note"), help);

        String view = get(client, link(help, "_windowLabel=notes&amp;_mode=view"));
        assertTrue(view.contains("Note:"), view);
    }

    @Test
    void modeWithoutAButtonIsIgnored() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        get(client, DESKTOP);
        // Hello renders no edit button, so asking for edit mode leaves it in view mode.
        String hello = get(client, DESKTOP + "?_nfpb=true&_windowLabel=hello&_mode=edit");
        assertTrue(hello.contains("Hello from the hello portlet!"), hello);
    }

    @Test
    void jspContentChangeLinkSwitchesThePortletsJsp() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        get(client, DESKTOP);
        String second = get(client, DESKTOP + "?_nfpb=true&_pageLabel=second");
        // a JSP outside the notes portlet's folder is not taken
        String outside = get(client, link(second, "_jspcc=%2Fportlets%2Fnotes%2Fother.jsp")
            .replace("%2Fnotes%2Fother.jsp", "%2Fnotes%2F..%2Fhello%2Fhello.jsp"));
        // The view JSP stays in place and no hello content is included.
        assertTrue(outside.contains("Note:") && !outside.contains("Hello from"), outside);

        String other = get(client, link(second, "_jspcc=%2Fportlets%2Fnotes%2Fother.jsp"));
        assertTrue(other.contains("This is the other JSP of the notes portlet."), other);
        // The chosen JSP stays in effect for the next plain postback.
        assertTrue(get(client, DESKTOP + "?_nfpb=true").contains("other JSP of the notes"));

        String back = get(client, link(other, "_jspcc=%2Fportlets%2Fnotes%2Fview.jsp"));
        assertTrue(back.contains("Note:"), back);

        // The other link on the restored view page leads to the Home tab.
        String home = get(client, link(back, "goto=home"));
        assertEquals("Home", activeTab(home));
    }

    @Test
    void backingFileHandlesThePostedForm() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        get(client, DESKTOP);
        String second = get(client, DESKTOP + "?_nfpb=true&_pageLabel=second");
        // The action of the first post form on the page is used as the target of the post.
        Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\"").matcher(second);
        assertTrue(form.find(), second);

        PortalServer.Response posted = client.post(form.group(1), "note", "buy <milk>");
        assertEquals(200, posted.status);
        // The posted angle brackets come back escaped as entities.
        assertTrue(posted.body.contains("Note: buy &lt;milk&gt;"), posted.body);
        // One post gives a count of 1.
        assertTrue(posted.body.contains("postbacks handled by the backing file: 1)"), posted.body);
    }

    @Test
    void metaParametersActivateTheMatchingPage() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        get(client, DESKTOP);
        // The meta name and content select Second Page.
        String page = get(client, DESKTOP + "?_nfpb=true&_metaName=topic&_metaContent=more");
        assertEquals("Second Page", activeTab(page));

        get(client, DESKTOP + "?_nfpb=true&_pageLabel=home");
        String portlet = get(client,
            DESKTOP + "?_nfpb=true&_metaName=topic&_metaContent=memo&_metaClass=portlet");
        // With _metaClass=portlet the content is matched against portlets, and the page holding
        // the match becomes active.
        assertEquals("Second Page", activeTab(portlet));

        get(client, DESKTOP + "?_nfpb=true&_pageLabel=home");
        String none = get(client, DESKTOP + "?_nfpb=true&_metaName=topic&_metaContent=nothing");
        // The desktop was reset to Home just before, so Home here shows that a meta value with no
        // match changes nothing.
        assertEquals("Home", activeTab(none));
    }

    @Test
    void eventNameFiresACustomEventToItsHandler() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        get(client, DESKTOP);
        get(client, DESKTOP + "?_nfpb=true&_pageLabel=second");
        // A posted note is shown first, so the later "(none)" proves the event cleared it.
        String noted = client.post(DESKTOP + "?_nfpb=true&_windowLabel=notes", "note", "x").body;
        assertTrue(noted.contains("Note: x"), noted);

        // Only the event name is sent, with no window label, and its handler resets the note.
        String cleared = get(client, DESKTOP + "?_nfpb=true&_eventName=clearNotes");
        assertTrue(cleared.contains("Note: (none)"), cleared);
    }
}
