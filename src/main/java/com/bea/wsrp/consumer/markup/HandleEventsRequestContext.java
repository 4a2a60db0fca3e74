/*
 * Carries a handleEvents request by reusing the getMarkup request context, backed by a
 * HandleEventsRequest whose event params hold the mode, window state, portlet state change and
 * event list. The mode and window state setters write both the event params and the inherited
 * markup params, so the two stay equal; the getters read only the event params. On the way in,
 * events pass from wire IEvent entries to portal Event objects through HandleEventsService. On the
 * way out, they pass through IRemotableEvent.marshal.
 */
package com.bea.wsrp.consumer.markup;

import com.bea.netuix.events.Event;
import com.bea.netuix.events.internal.IRemotableEvent;
import com.bea.wsrp.bind.markup.HandleEventsRequest;
import com.bea.wsrp.consumer.interceptor.IHandleEventsInterceptor;
import com.bea.wsrp.model.markup.IEvent;
import com.bea.wsrp.model.markup.IHandleEventsRequestContext;
import com.bea.wsrp.model.markup.PortletStateChange;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HandleEventsRequestContext
        extends GetMarkupRequestContext
        implements IHandleEventsRequestContext {

    private String portletDefinitionLabel;


    public HandleEventsRequestContext(
            HttpServletRequest httpRequest,
            HttpServletResponse httpResponse, ServletContext servletContext) {
        super(httpRequest, httpResponse, servletContext, new HandleEventsRequest());
    }

    public PortletStateChange getPortletStateChange() {
        return getRequestObj().getEventParams().getPortletStateChange();
    }

    public void setPortletStateChange(PortletStateChange portletStateChange) {
        getRequestObj().getEventParams().setPortletStateChange(portletStateChange);
    }

    @Override
    public String getMode() {
        return getRequestObj().getEventParams().getMode();
    }

    @Override
    public void setMode(String mode) {
        // Both copies are written; setting only the event params would leave getMarkupParams
        // reporting the previous mode.
        getRequestObj().getEventParams().setMode(mode);
        getMarkupParams().setMode(mode);
    }

    @Override
    public String getWindowState() {
        return getRequestObj().getEventParams().getWindowState();
    }

    @Override
    public void setWindowState(String windowState) {
        getRequestObj().getEventParams().setWindowState(windowState);
        getMarkupParams().setWindowState(windowState);
    }

    public List<Event> getEvents() {
        List<IEvent> _events = getRequestObj().getEventParams().getEvents();
        // A new list is built on each call, so changes to it never reach the request. Each wire
        // event is converted by HandleEventsService.populateIncomingEvent.
        List<Event> events = new ArrayList<Event>(_events.size());
        for (IEvent _event : _events) {
            events.add(HandleEventsService.populateIncomingEvent(_event));
        }
        return events;
    }

    public void setEvents(List<Event> events) {
        // Existing events are cleared first, so the given list replaces the old one rather than
        // adding to it. Events that are not IRemotableEvent are skipped and never sent. The list
        // must not be null.
        getRequestObj().getEventParams().clearEvents();
        for (Event _event : events) {
            if (_event instanceof IRemotableEvent) {
                IEvent event = getRequestObj().getEventParams().addEvent();
                ((IRemotableEvent) _event).marshal(event);
            }
        }
    }

    public String getPortletDefinitionLabel() {
        return portletDefinitionLabel;
    }

    public void setPortletDefinitionLabel(String definitionLabel) {
        portletDefinitionLabel = definitionLabel;
    }


    // ~ Protected methods ----------------------------------------------------------------------------------------------


    @Override
    protected HandleEventsRequest getRequestObj() {
        return (HandleEventsRequest) super.getRequestObj();
    }

    @Override
    protected Class getInterceptorType() {
        return IHandleEventsInterceptor.class;
    }
}
