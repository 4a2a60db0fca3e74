package com.bea.wsrp.model.markup;

import com.bea.wsrp.model.IPortletContext;

import java.util.List;

/**
 * What changed by an interaction or event: navigational state, mode, window state, portlet
 * context, and the events the portlet raised.
 */
public interface IUpdateResponse {
    /**
     * The events raised by the portlet; empty when none.
     */
    List<IEvent> getEvents();

    /**
     * The new portlet context, or null when it did not change.
     */
    IPortletContext getPortletContext();

    /**
     * The navigational state the producer set during the interaction.
     */
    INavigationalContext getNavigationalContext();

    INavigationalContext addNavigationalContext();

    /**
     * The window state the producer asks the consumer to switch to.
     */
    String getNewWindowState();

    void setNewWindowState(String newWindowState);

    /**
     * The mode the producer asks the consumer to switch to.
     */
    String getNewMode();

    void setNewMode(String newMode);
}
