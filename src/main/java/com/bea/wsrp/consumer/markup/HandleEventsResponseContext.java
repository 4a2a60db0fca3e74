/*
 * Holds the reply to a handleEvents call as a blocking-interaction response backed by a
 * HandleEventsResponse. One constructor starts from an empty response. The other parses the SOAP
 * body of the producer's message and also converts every event in its update response into a
 * portal Event on the inherited event list.
 */
package com.bea.wsrp.consumer.markup;

import com.bea.wsrp.bind.markup.HandleEventsResponse;
import com.bea.wsrp.model.markup.IEvent;
import com.bea.wsrp.model.markup.IHandleEventsResponseContext;
import com.bea.wsrp.transport.soap.Message;
import com.bea.wsrp.transport.soap.MessageException;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class HandleEventsResponseContext
        extends BlockingInteractionResponseContext
        implements IHandleEventsResponseContext {


    public HandleEventsResponseContext(HandleEventsRequestContext requestContext,
                                       HttpServletResponse httpServletResponse) {
        super(requestContext, httpServletResponse);
        HandleEventsResponse handleEventsResponse = new HandleEventsResponse();
        super.setResponseObject(handleEventsResponse);

    }

    public HandleEventsResponseContext(Message responseMessage, HandleEventsRequestContext requestContext,
                                       HttpServletResponse httpServletResponse)
            throws IOException, MessageException {
        super(requestContext, httpServletResponse);
        Element root = responseMessage.getSoapPart().getBodyContentAsElement();
        HandleEventsResponse handleEventsResponse = new HandleEventsResponse(root);
        super.setResponseObject(handleEventsResponse);

        // Each wire IEvent goes through HandleEventsService.populateIncomingEvent, the same
        // conversion the request context uses for incoming events.
        for (IEvent event : handleEventsResponse.getUpdateResponse().getEvents()) {
            _events.add(HandleEventsService.populateIncomingEvent(event));
        }
    }

}
