/*
 * Wraps a producer's PerformBlockingInteractionResponse. When built from a SOAP message, it parses
 * the body root into that response and passes any update response to the GetMarkup parent as its
 * response object. It also converts the update's events into portal Event objects and records the
 * root's namespace. Getters return null when there is no update response, while setters create the
 * update response and navigational context on demand through the private helpers. The redirect URL
 * and the interaction response state are stored on the blocking response itself.
 */
package com.bea.wsrp.consumer.markup;

import com.bea.netuix.events.Event;
import com.bea.netuix.util.PortletParameters;
import com.bea.wsrp.bind.IPortletContextHolder;
import com.bea.wsrp.bind.markup.GetMarkupResponse;
import com.bea.wsrp.bind.markup.PerformBlockingInteractionResponse;
import com.bea.wsrp.ext.holders.InteractionResponseState;
import com.bea.wsrp.ext.holders.XmlPayload;
import com.bea.wsrp.model.IPortletContext;
import com.bea.wsrp.model.markup.IBlockingInteractionResponseContext;
import com.bea.wsrp.model.markup.IEvent;
import com.bea.wsrp.model.markup.INavigationalContext;
import com.bea.wsrp.model.markup.IUpdateResponse;
import com.bea.wsrp.transport.soap.Message;
import com.bea.wsrp.transport.soap.MessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class BlockingInteractionResponseContext
    extends GetMarkupResponseContext
    implements IBlockingInteractionResponseContext, IPortletContextHolder {

    /**
     * Events copied from the update response, returned by <code>getEvents</code>
     */
    protected List<Event> _events = new ArrayList<Event>(2);
    /**
     * Never null after either constructor: it is either a new empty response or the one parsed
     * from the message.
     */
    private PerformBlockingInteractionResponse blockingInteractionResponse;

    public BlockingInteractionResponseContext(
        GetMarkupRequestContext requestContext,
        HttpServletResponse httpServletResponse) {
        super(requestContext, httpServletResponse);
        // Starts from an empty response that the setters fill in when the response is built
        // locally.
        blockingInteractionResponse = new PerformBlockingInteractionResponse();
    }


    public BlockingInteractionResponseContext(Message responseMessage,
                                              GetMarkupRequestContext requestContext,
                                              HttpServletResponse httpServletResponse)
        throws IOException, MessageException {
        super(requestContext, httpServletResponse);
        // IOException or MessageException from reading the SOAP body propagates to the caller, and
        // no context is created.
        Element root = responseMessage.getSoapPart().getBodyContentAsElement();
        blockingInteractionResponse = new PerformBlockingInteractionResponse(root);
        if(blockingInteractionResponse.getUpdateResponse() != null) {
            // The parent works with a GetMarkupResponse, so the update response must be one at run
            // time or this throws ClassCastException.
            super.setResponseObject((GetMarkupResponse)blockingInteractionResponse.getUpdateResponse());
        }

        if(blockingInteractionResponse.getUpdateResponse() != null) {
            // copy the events
            for (IEvent event : blockingInteractionResponse.getUpdateResponse().getEvents()) {
                // Runs only when an update response exists; otherwise the event list stays empty.
                Event _event = HandleEventsService.populateIncomingEvent(event);
                // events that could not be converted are skipped
                if (null != _event) {
                    _events.add(_event);
                }
            }
        }

        // Records the namespace of the body root, which getNamespaceUri later returns.
        setNamespaceUri(root.getNamespaceURI());
    }

    /**
     * Set the blocking interaction response object for this to wrap
     */
    protected void setResponseObject(PerformBlockingInteractionResponse blockingInteractionResponse) {
        // The parent's response object is replaced only when the new response has an update
        // response, and previously copied events in _events are kept.
        this.blockingInteractionResponse = blockingInteractionResponse;

        if(blockingInteractionResponse.getUpdateResponse() != null) {
            super.setResponseObject((GetMarkupResponse)blockingInteractionResponse.getUpdateResponse());
        }
    }


    public Object getInteractionResponseState() {
        return blockingInteractionResponse.getInteractionResponseState();
    }


    public void setInteractionResponseState(InteractionResponseState interactionResponseState) {
        blockingInteractionResponse.setInteractionResponseState(interactionResponseState);
    }
    public void setInteractionResponseState(XmlPayload xmlPayload) {
        blockingInteractionResponse.setInteractionResponseState(xmlPayload);
    }


    public IPortletContext getPortletContext() {
        return blockingInteractionResponse.getUpdateResponse() == null ? null : blockingInteractionResponse.getUpdateResponse().getPortletContext();
    }



    public String getNavigationalState() {
        // Both the update response and its navigational context may be absent, and either case
        // gives null.
        INavigationalContext navigationalContext = blockingInteractionResponse.getUpdateResponse() == null ? null : blockingInteractionResponse.getUpdateResponse().getNavigationalContext();
        return navigationalContext == null ? null : navigationalContext.getOpaqueValue();
    }


    public void setNavigationalState(String navState) {
        // Creates the update response and navigational context if they are missing, so setting
        // state never fails on an empty response.
        getNavigationalContext().setOpaqueValue(navState);
    }


    public PortletParameters getPublicNavigationalState() {
        INavigationalContext navigationalContext = blockingInteractionResponse.getUpdateResponse() == null ? null : blockingInteractionResponse.getUpdateResponse().getNavigationalContext();
        return navigationalContext == null ? null : navigationalContext.getPublicValues();
    }


    public void setPublicNavigationalState(PortletParameters publicNavState) {
        getNavigationalContext().setPublicValues(publicNavState);
    }


    public String getNewWindowState() {
        return blockingInteractionResponse.getUpdateResponse() == null ? null : blockingInteractionResponse.getUpdateResponse().getNewWindowState();
    }


    public void setNewWindowState(String newWindowState) {
        getUpdateResponse().setNewWindowState(newWindowState);
    }


    public String getNewMode() {
        return blockingInteractionResponse.getUpdateResponse() == null ? null : blockingInteractionResponse.getUpdateResponse().getNewMode();
    }


    public void setNewMode(String newMode) {
        getUpdateResponse().setNewMode(newMode);
    }


    /**
     * Stored on the blocking response itself, so a redirect can be set without creating an update
     * response.
     */
    public String getRedirectURL() {
        return blockingInteractionResponse.getRedirectUrl();
    }


    public void setRedirectURL(String newURL) {
        blockingInteractionResponse.setRedirectUrl(newURL);
    }


    /**
     * Returns the live list, so changes a caller makes are seen by later calls.
     */
    public List<Event> getEvents() {
        return _events;
    }


    public void setEvents(List<Event> events) {
        _events = events;
    }

    private IUpdateResponse getUpdateResponse() {
        // Adds an update response on first write; the getters never call this and so never create
        // one.
        return blockingInteractionResponse.getUpdateResponse() == null ? blockingInteractionResponse.addUpdateResponse() : blockingInteractionResponse.getUpdateResponse();
    }

    private INavigationalContext getNavigationalContext() {
        IUpdateResponse updateResponse = getUpdateResponse();
        // Creates the navigational context inside the update response the first time navigational
        // state is set.
        return updateResponse.getNavigationalContext() == null ? updateResponse.addNavigationalContext() : updateResponse.getNavigationalContext();
    }
}
