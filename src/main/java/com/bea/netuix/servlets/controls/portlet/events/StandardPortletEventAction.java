package com.bea.netuix.servlets.controls.portlet.events;

import javax.servlet.http.HttpServletRequest;

/**
 * Receives callbacks for standard portal events firing on the portlet.
 */
public interface StandardPortletEventAction {

    /**
     * Called when the event fires, with the current request.
     */
    public void fireTheEvent(HttpServletRequest request);
}
