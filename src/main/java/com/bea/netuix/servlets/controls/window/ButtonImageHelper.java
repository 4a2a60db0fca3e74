package com.bea.netuix.servlets.controls.window;

import com.bea.netuix.nf.UIContext;
import com.bea.netuix.servlets.controls.ControlContext;
import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.controls.application.laf.WindowConfiguration;
import com.bea.netuix.servlets.controls.portlet.PortletPresentationContext;

import javax.servlet.http.HttpServletRequest;

/**
 *
 * @exclude
 *
 */
public class ButtonImageHelper
{
    /**
     * Gets the correct image path. Depending upon the look and feel set for this
     * portlet, this method will find the correct path for you
     *
     * @param relativePath absolute or relative image path
     * @param ctx UIContext
     * @return the correct image path
     */
    public static String resolvePath(String relativePath, UIContext ctx)
    {
        // This stays null for a null or blank relativePath, and that null is returned.
        String path = null;
        if (relativePath != null && relativePath.trim().length() > 0)
        {
            HttpServletRequest request = ctx.getServletRequest();

            ControlContext cc = ControlContext.getContextFromRequest(
                    WindowPresentationContext.CLASS_NAME, request);

            // Only portlet presentation contexts get label-specific look-and-feel paths. Other
            // windows go straight to the generic lookup.
            if (cc != null && cc instanceof PortletPresentationContext)
            {
                PortletPresentationContext pcc = (PortletPresentationContext)cc;
                LookAndFeel laf = LookAndFeel.getLookAndFeel(request);
                String portletLabel = pcc.getDefinitionLabel();
                WindowConfiguration.WindowRenderDependenciesPaths pathList =
                    laf.getWindowRenderDependenciesPaths(portletLabel);
                if (pathList != null)
                {
                    path = pathList.resolveImagePath(relativePath, request);
                    
                    /* Nothing found. clear the results */
                    if (relativePath.equals(path))
                    {
                        path = null;
                    }
                }
            }
            
            if (path == null)
            {
                /* Get the right path to the image */
                path = LookAndFeel.findImagePath(relativePath, ctx);
            }
        }
        return path;
    }
}
