/*
 * Builds a UIContext for one servlet request. It attaches the servlet config, context, request and
 * response, then initializes the render cache and both render queues. It copies the optional
 * _portlet.portalUrl and _portlet.portalId parameters into the portal key and the desktop unique
 * id. The request is bound last with setInRequest, after every other setting.
 */
package com.bea.netuix.nf.factories;

import com.bea.netuix.nf.UIContext;
import com.bea.p13n.util.debug.Debug;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UIContextFactory {
    private static Debug debug = Debug.getInstance(UIContextFactory.class);

    public static UIContext createUIContext(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext, ServletConfig servletConfig) {
        UIContext uiContext = new UIContext();
        uiContext.setServletConfig(servletConfig);
        uiContext.setServletContext(servletContext);
        uiContext.setServletRequest(request);
        uiContext.setServletResponse(response);
        uiContext.initRenderCache();
        uiContext.initRenderQueue();
        uiContext.initPreRenderQueue();
        String portalUrl = request.getParameter("_portlet.portalUrl");
        if (portalUrl != null) {
            try {
                // Decoded as UTF-8, so "%2Fportal+home" becomes "/portal home". Java always
                // supports UTF-8, so the catch, which keeps the raw value, is not expected to run.
                portalUrl = URLDecoder.decode(portalUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                if (debug.ON) {
                    debug.out("Can't decode portal URL parameter; using vaue as-is: " + portalUrl);
                    debug.out(e);
                }
            }

            uiContext.setPortalKey(portalUrl);
        }

        String portalId = request.getParameter("_portlet.portalId");
        if (portalId != null) {
            try {
                // Same decoding and fallback as the portal URL above.
                portalId = URLDecoder.decode(portalId, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                if (debug.ON) {
                    debug.out("Can't decode portal ID parameter; using vaue as-is: " + portalId);
                    debug.out(e);
                }
            }

            uiContext.setDesktopUniqueId(portalId);
        }

        uiContext.setInRequest(request);
        return uiContext;
    }
}
