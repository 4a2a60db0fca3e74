/*
 * Adds what a blocking interaction may return to the getMarkup answer: a new interaction state,
 * portlet context, navigational and public navigational state, window state, mode, redirect URL
 * and portal events.
 */
package com.bea.wsrp.model.markup;

import com.bea.netuix.events.Event;
import com.bea.netuix.util.PortletParameters;
import com.bea.wsrp.ext.holders.InteractionResponseState;
import com.bea.wsrp.ext.holders.XmlPayload;
import com.bea.wsrp.model.IPortletContext;

import java.util.List;

/**
 * A performBlockingInteraction answer as interceptors see it.
 */
public interface IBlockingInteractionResponseContext extends IGetMarkupResponseContext {
    /**
     * Typed as Object because the setters accept either an InteractionResponseState or an
     * XmlPayload, so callers check the type before casting.
     */
    Object getInteractionResponseState();

    void setInteractionResponseState(InteractionResponseState interactionResponseState);

    void setInteractionResponseState(XmlPayload xmlPayload);

    IPortletContext getPortletContext();

    String getNavigationalState();

    void setNavigationalState(String navigationalState);

    PortletParameters getPublicNavigationalState();

    void setPublicNavigationalState(PortletParameters publicNavigationalState);

    String getNewWindowState();

    void setNewWindowState(String newWindowState);

    String getNewMode();

    void setNewMode(String newMode);

    String getRedirectURL();

    void setRedirectURL(String redirectURL);

    /**
     * The portal events raised by the interaction, as a list that setEvents replaces as a whole.
     */
    List<Event> getEvents();

    void setEvents(List<Event> events);
}
