package sample.backing;

import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.controls.content.backing.AbstractJspBacking;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Backing file of the look and feel sample's skins portlet: a postback aimed at the portlet with
 * "skin" (default or sample), optionally "chromosome" and "skeleton" (default or xhtml),
 * reinitializes the desktop's look and feel with them. The look and feel keeps the choice in its
 * control state.
 */
public class SkinSwitchBacking extends AbstractJspBacking {

    public boolean handlePostbackData(HttpServletRequest request, HttpServletResponse response) {
        String skin = request.getParameter("skin");
        if (skin == null || !isRequestTargeted(request)) {
            return false;
        }
        String skeleton = request.getParameter("skeleton");
        LookAndFeel laf = LookAndFeel.getLookAndFeel(request);
        // Only "sample" takes skins from /laf/skins/; any other skin name uses the default path. A
        // skeleton other than "xhtml" becomes "default". The chromosome is passed as given,
        // possibly null.
        laf.reinit(skin, "sample".equals(skin) ? "/laf/skins/" : LookAndFeel.DEFAULT_SKIN_PATH,
            request.getParameter("chromosome"),
            "xhtml".equals(skeleton) ? "xhtml" : "default",
            "xhtml".equals(skeleton) ? "/laf/skeletons/" : LookAndFeel.DEFAULT_SKELETON_PATH,
            null, true);
        return false;
    }
}
