package com.bea.wsrp.bind.markup;

import org.w3c.dom.Element;

/**
 * The body of getRenderDependencies; it carries what getMarkup carries.
 */
public class GetRenderDependenciesRequest extends GetMarkupRequest {
    public GetRenderDependenciesRequest() {
        // A new body with this name, keeping the getMarkup child order.
        super("getRenderDependencies");
    }

    public GetRenderDependenciesRequest(Element body) {
        super(body);
    }
}
