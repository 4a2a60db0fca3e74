package com.bea.wsrp.bind.markup;

import org.w3c.dom.Element;

/**
 * The body of handleEvents: what getMarkup carries, plus eventParams.
 */
public class HandleEventsRequest extends GetMarkupRequest {
    public HandleEventsRequest() {
        // A new body with this name, keeping the getMarkup child order.
        super("handleEvents");
    }

    public HandleEventsRequest(Element body) {
        super(body);
    }

    /**
     * Never null; the event params are written once a value is set.
     */
    public EventParamsImpl getEventParams() {
        // Unlike the other getters, this one does not check for the child first.
        return new EventParamsImpl(this);
    }
}
