/*
 * Stores the greeting portlet's preferences from a postback and reports the outcome to the JSP.
 * The greeting is always written, and the owner only when it changes; store then persists both. A
 * result string of "stored", "refused: …" or "not stored: …" goes into a request attribute named
 * after the portlet instance.
 */
package sample.backing;

import com.bea.netuix.servlets.controls.content.backing.AbstractJspBacking;
import com.bea.netuix.servlets.controls.portlet.backing.PortletBackingContext;

import java.io.IOException;

import javax.portlet.PortletPreferences;
import javax.portlet.ReadOnlyException;
import javax.portlet.ValidatorException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Backing file of the greeting portlet: a postback aimed at the portlet with a greeting (and
 * optionally an owner) sets the preferences and stores them; the outcome goes to the
 * portlet's JSP.
 */
public class PreferencesBacking extends AbstractJspBacking {

    public boolean handlePostbackData(HttpServletRequest request, HttpServletResponse response) {
        String greeting = request.getParameter("greeting");
        // The greeting is checked before targeting, so a postback without it leaves the
        // preferences untouched.
        if (greeting == null || !isRequestTargeted(request)) {
            return false;
        }
        PortletBackingContext context = PortletBackingContext.getPortletBackingContext(request);
        PortletPreferences prefs = context.getPortletPreferences(request);
        String result;
        try {
            prefs.setValue("greeting", greeting);
            String owner = request.getParameter("owner");
            // A missing owner, or one equal to the stored value, is not written again.
            if (owner != null && !owner.equals(prefs.getValue("owner", null))) {
                prefs.setValue("owner", owner);
            }
            prefs.store();
            result = "stored";
        } catch (ReadOnlyException e) {
            result = "refused: " + e.getMessage();
        } catch (IOException | ValidatorException e) {
            result = "not stored: " + e.getMessage();
        }
        // The instance label keys the attribute, so each placement of the portlet gets its own
        // result: label "greet_1" gives "sample.prefs.result.greet_1".
        request.setAttribute("sample.prefs.result." + context.getInstanceLabel(), result);
        return false;
    }
}
