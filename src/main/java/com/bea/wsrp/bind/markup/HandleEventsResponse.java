package com.bea.wsrp.bind.markup;

import org.w3c.dom.Element;

/**
 * The body of a handleEvents answer; it carries what a blocking interaction answer carries.
 */
public class HandleEventsResponse extends PerformBlockingInteractionResponse {
    public HandleEventsResponse() {
        // Reuses the blocking interaction answer's child order under this name.
        super("handleEventsResponse");
    }

    public HandleEventsResponse(Element body) {
        super(body);
    }
}
