/*
 * A JSR 168 portlet with three render modes and one action handler. The action URL carries "op":
 * "setGreeting" stores the greeting preference and switches back to view mode, and anything else
 * is handled as a greet. Values reach the next render only as render parameters: "name" from greet
 * and from window state changes, "error" from a failed store, and "note" from onWindowStateChange.
 * doView reads all three. Every value written into the HTML goes through escape.
 */
package sample.portlets;

import java.io.IOException;
import java.io.PrintWriter;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import com.bea.netuix.events.WindowStateChangeEvent;

/**
 * The sample Java portlet. View mode greets the name last submitted through its action URL;
 * edit mode changes the greeting (a portlet preference); help mode includes the page named by
 * the init parameter "helpPage" through the portlet's request dispatcher, or explains itself.
 */
public class HelloPortlet extends GenericPortlet {

    @Override
    protected void doView(RenderRequest request, RenderResponse response) throws PortletException, IOException {
        response.setContentType("text/html");
        String name = request.getParameter("name");
        // With no stored preference the greeting is "Hello", so a greet for "Ann" shows "Hello,
        // Ann!" and a render without a name shows "Hello, stranger!".
        String greeting = request.getPreferences().getValue("greeting", "Hello");
        PrintWriter out = response.getWriter();
        out.println("<div class=\"hello-portlet\">");
        out.println("<p class=\"hello-greeting\">" + escape(greeting) + ", "
            + escape(name == null ? "stranger" : name) + "!</p>");
        String note = request.getParameter("note");
        if (note != null) {
            out.println("<p class=\"hello-note\">" + escape(note) + "</p>");
        }
        String error = request.getParameter("error");
        if (error != null) {
            out.println("<p class=\"hello-error\">" + escape(error) + "</p>");
        }
        // Only the "op" parameter decides the branch in processAction, and this URL sets it to
        // "greet".
        PortletURL action = response.createActionURL();
        action.setParameter("op", "greet");
        out.println("<form method=\"post\" action=\"" + action + "\">");
        out.println("<input type=\"text\" name=\"" + response.getNamespace() + "name\" value=\""
            + escape(name == null ? "" : name) + "\"/>");
        out.println("<input type=\"submit\" value=\"Greet\"/>");
        out.println("</form>");
        // A render URL that switches to edit mode, where doEdit shows the greeting form.
        PortletURL edit = response.createRenderURL();
        edit.setPortletMode(PortletMode.EDIT);
        out.println("<a class=\"hello-edit\" href=\"" + edit + "\">Change the greeting</a>");
        out.println("</div>");
    }

    @Override
    protected void doEdit(RenderRequest request, RenderResponse response) throws PortletException, IOException {
        response.setContentType("text/html");
        String greeting = request.getPreferences().getValue("greeting", "Hello");
        PrintWriter out = response.getWriter();
        // Without this parameter the Save submission would be handled as a greet.
        PortletURL action = response.createActionURL();
        action.setParameter("op", "setGreeting");
        out.println("<div class=\"hello-portlet\">");
        out.println("<form method=\"post\" action=\"" + action + "\">");
        out.println("<label>Greeting <input type=\"text\" name=\"" + response.getNamespace()
            + "greeting\" value=\"" + escape(greeting) + "\"/></label>");
        out.println("<input type=\"submit\" value=\"Save\"/>");
        out.println("</form>");
        out.println("</div>");
    }

    @Override
    protected void doHelp(RenderRequest request, RenderResponse response) throws PortletException, IOException {
        response.setContentType("text/html");
        String helpPage = getInitParameter("helpPage");
        // When the init parameter is missing or no dispatcher is found, the inline help text is
        // written instead.
        if (helpPage != null) {
            PortletRequestDispatcher dispatcher = getPortletContext().getRequestDispatcher(helpPage);
            if (dispatcher != null) {
                dispatcher.include(request, response);
                // Returning here keeps the fallback text from being written after the included
                // page.
                return;
            }
        }
        response.getWriter().println("<p class=\"hello-help\">Type a name and press Greet; edit mode"
            + " changes the greeting.</p>");
    }

    /**
     * "greet" passes the submitted name on to the next render; "setGreeting" stores the greeting
     * preference and returns to view mode.
     */
    @Override
    public void processAction(ActionRequest request, ActionResponse response) throws PortletException, IOException {
        String op = request.getParameter("op");
        // Only this exact value selects the greeting branch. A null op, or any other value, goes
        // to the greet branch.
        if ("setGreeting".equals(op)) {
            String greeting = request.getParameter("greeting");
            // A blank greeting changes nothing, but the portlet still goes back to view mode.
            // Input such as "  Hi " is stored as "Hi".
            if (greeting != null && greeting.trim().length() > 0) {
                PortletPreferences prefs = request.getPreferences();
                prefs.setValue("greeting", greeting.trim());
                try {
                    // An IOException becomes the "error" render parameter that doView prints. A
                    // ValidatorException is a PortletException, so it is not caught here and
                    // leaves processAction.
                    prefs.store();
                } catch (IOException e) {
                    response.setRenderParameter("error", e.getMessage());
                }
            }
            response.setPortletMode(PortletMode.VIEW);
        } else {
            String name = request.getParameter("name");
            // A blank name sets no render parameter, so the next view greets "stranger".
            if (name != null && name.trim().length() > 0) {
                response.setRenderParameter("name", name.trim());
            }
        }
    }

    /**
     * Called by the portal (fireJavaPortletMethod) for an event the window handles, e.g. its own
     * maximize: keeps the name shown and notes the new state for the next render.
     */
    public void onWindowStateChange(ActionRequest request, ActionResponse response, WindowStateChangeEvent event) {
        String name = request.getParameter("name");
        if (name != null) {
            // Render parameters set here replace those of the request, so the name is passed on
            // again to keep the greeting shown.
            response.setRenderParameter("name", name);
        }
        response.setRenderParameter("note", "Window state changed to " + event.getNewWindowState() + ".");
    }

    /**
     * Replaces the five HTML-special characters, so a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     * A null argument would throw at s.length(), which is why callers turn a missing name into
     * text first.
     */
    private static String escape(String s) {
        StringBuilder buf = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '&': buf.append("&amp;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&#39;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }
}
