/*
 * Sends a handleEvents SOAP request to a producer and turns the reply into a response context. It
 * also maps incoming event descriptions to portal event objects. One shared instance serves every
 * caller. preProcess sets up this producer's initial cookies before deferring to the base class.
 * invoke then calls the proxy, records response cookies, wraps the reply and registers any session
 * ID it carries. The static populateIncomingEvent stands apart: it test-reads a binary payload
 * under a filter and picks an event class from the event type string.
 */
package com.bea.wsrp.consumer.markup;

import com.bea.netuix.events.Event;
import com.bea.netuix.events.internal.EventInternal;
import com.bea.netuix.events.internal.FacesEventImpl;
import com.bea.netuix.events.internal.GenericEventImpl;
import com.bea.netuix.events.internal.PageFlowEventImpl;
import com.bea.netuix.events.internal.RawGenericEventImpl;
import com.bea.netuix.events.internal.RefreshEventImpl;
import com.bea.netuix.events.internal.StrutsEventImpl;
import com.bea.netuix.events.internal.WindowActivationEventImpl;
import com.bea.netuix.events.internal.WindowDeactivationEventImpl;
import com.bea.netuix.events.internal.WindowModeChangeEventImpl;
import com.bea.netuix.events.internal.WindowStateChangeEventImpl;
import com.bea.wsrp.model.markup.IEvent;
import com.bea.wsrp.proxy.MarkupService;
import com.bea.wsrp.transport.soap.Message;
import com.bea.wsrp.transport.soap.MessageException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

public class HandleEventsService
        extends AbstractMarkupService<HandleEventsRequestContext, HandleEventsResponseContext> {
    /**
     * The class declares no other fields, so sharing this instance across requests works only
     * because all per-request data comes in through the request context.
     */
    private static final HandleEventsService INSTANCE = new HandleEventsService();


    public static HandleEventsService getInstance() {
        return INSTANCE;
    }

    @Override
    protected MarkupService preProcess(BaseRequestContext requestContext) throws IOException, MessageException {
        // Runs before super.preProcess, so the initial cookies for this producer, group and
        // portlet instance exist before the base class returns the proxy. The producer's cookie
        // protocol and both timeouts are passed along.
        final CookieManager cookieManager = CookieManager.getInstance(requestContext.getHttpServletRequest());
        cookieManager.ensureInitCookies(
                requestContext.getHttpServletRequest(),
                requestContext.getHttpServletResponse(),
                requestContext.getServletContext(),
                requestContext.getProducerInfo().getProducerHandle(),
                requestContext.getGroupId(),
                requestContext.getPortletInstanceLabel(),
                requestContext.getProducerInfo().getCookieProtocolVal(),
                requestContext.getConnectionEstablishmentTimeoutMSecs(),
                requestContext.getConnectionTimeoutMSecs());
        return super.preProcess(requestContext);
    }

    @Override
    protected HandleEventsResponseContext invoke(MarkupService proxy, BaseRequestContext requestContext)
            throws MessageException, IOException {
        // The request's prepared SOAP message goes to the producer. Cookies from the reply are
        // recorded before the response context is built from it.
        Message responseMessage = proxy.handleEvents(requestContext.getSoapMessage());
        addResponseCookies(proxy, requestContext, responseMessage);

        // The cast requires requests reaching this service to be HandleEventsRequestContext; any
        // other type throws ClassCastException.
        HandleEventsResponseContext responseContext = new HandleEventsResponseContext(
                responseMessage,
                (HandleEventsRequestContext) requestContext,
                requestContext.getHttpServletResponse());

        //register session ID in SessionManager
        if (null != responseContext.getSessionID()) {
            // Keyed by the HTTP request and producer handle. This is skipped when the producer's
            // reply carries no session ID.
            SessionManager.getInstance()
                    .registerSessionID(
                            requestContext.getHttpServletRequest(),
                            requestContext.getProducerInfo().getProducerHandle(),
                            responseContext.getSessionID());
        }
        return responseContext;
    }

    @Override
    protected HandleEventsResponseContext createResponseContext(BaseRequestContext requestContext,
                                                                HttpServletResponse httpServletResponse) {
        // Builds a response context without a producer message, under the same cast requirement as
        // invoke.
        return new HandleEventsResponseContext(
                (HandleEventsRequestContext) requestContext,
                httpServletResponse);
    }

    @Override
    public QName getBodyType() {
        // Qualified name of the SOAP body element this service handles.
        return new QName("urn:bea:wsrp:ext:v1:types", "handleEvents");
    }

    @Override
    protected boolean canUpdateMessage() {
        // Always true for this service; what that allows is decided by the base class.
        return true;
    }


    /**
     * Returns null when the payload is readable but the type string matches no branch. A null
     * event type on that path throws NullPointerException.
     */
    public static Event populateIncomingEvent(IEvent _event) {
        Event event = null;
        boolean isKnown = true;

        // a binary payload that can't be deserialized here, or holds a class that the payload
        // filter refuses, is passed on as a raw generic event
        if ((_event.getEventPayload() != null) && (_event.getEventPayload().getBinary() != null)) {
            try {
                // The object read is discarded; only whether deserialization succeeds matters. The
                // filter is set before readObject, so refused classes fail instead of being built.
                ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(_event.getEventPayload().getBinary()));
                ois.setObjectInputFilter(EventInternal.PAYLOAD_FILTER);
                ois.readObject();
                isKnown = true;
            }
            catch (Throwable t) {
                isKnown = false;
            }
        }

        if (isKnown) {
            // Exact, case-sensitive comparisons. For example, "refresh" yields RefreshEventImpl
            // and "custom" yields RawGenericEventImpl, as does an unreadable payload.
            if (_event.getEventType().equals("pageflow")) {
                event = new PageFlowEventImpl(_event);
            }
            else if (_event.getEventType().equals("struts")) {
                event = new StrutsEventImpl(_event);
            }
            else if (_event.getEventType().equals("faces")) {
                event = new FacesEventImpl(_event);
            }
            else if (_event.getEventType().equals("custom")) {
                event = new RawGenericEventImpl(_event);
            }
            else if (_event.getEventType().equals("generic")) {
                event = new GenericEventImpl(_event);
            }
            else if (_event.getEventType().equals("refresh")) {
                event = new RefreshEventImpl(_event);
            }
            else if (_event.getEventType().equals("actiate")) {
                event = new WindowActivationEventImpl(_event);
            }
            else if (_event.getEventType().equals("deactiate")) {
                event = new WindowDeactivationEventImpl(_event);
            }
            else if (_event.getEventType().equals("modeChange")) {
                event = new WindowModeChangeEventImpl(_event);
            }
            else if (_event.getEventType().equals("stateChange")) {
                event = new WindowStateChangeEventImpl(_event);
            }
        }
        else {
            // Used whatever the event type string says, so no type check runs on this path.
            event = new RawGenericEventImpl(_event);
        }

        return event;
    }
}
