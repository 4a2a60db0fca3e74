package com.bea.netuix.servlets.controls.content;

import com.bea.netuix.servlets.controls.portlet.backing.PortletBackingContext;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.beehive.netui.pageflow.scoping.ScopedServletUtils;

/**
 * Helper that marks the current portlet instance so that its redirect warning is not logged.
 */
public class PageflowLoggingHelper
{
    /**
     * Request attribute holding the instance labels whose redirect warnings are suppressed.
     */
    public static final String NETUIX_REDIRECT_WARNING_MAP = "netuix_redirect_warning_map";

    /**
     * Records the current portlet's instance label as a map key with a null value. The map is
     * created on the first call, and a repeated label only overwrites its own entry.
     */
    public static void dontLogRedirectWarning(HttpServletRequest req)
    {
        PortletBackingContext pbc = PortletBackingContext.getPortletBackingContext(req);

        // Stored on the outermost request, so every portlet's scoped request sees the same map.
        HttpServletRequest request = ScopedServletUtils.getOuterRequest(req);
        HashMap netuixRedirectMap = (HashMap)request.getAttribute(NETUIX_REDIRECT_WARNING_MAP);
        if (netuixRedirectMap == null)
        {
            netuixRedirectMap = new HashMap();
        }
        netuixRedirectMap.put(pbc.getInstanceLabel(), null);
        request.setAttribute(NETUIX_REDIRECT_WARNING_MAP, netuixRedirectMap);
    }
}
