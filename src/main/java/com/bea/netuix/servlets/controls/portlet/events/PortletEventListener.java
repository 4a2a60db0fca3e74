package com.bea.netuix.servlets.controls.portlet.events;

import com.bea.netuix.servlets.controls.AbstractEventListener;

/**
 * A Listener that is notified of PortletEvents. THIS CLASS IS
 * DEPRECATED.
 */
@Deprecated
public interface PortletEventListener extends AbstractEventListener {

}
