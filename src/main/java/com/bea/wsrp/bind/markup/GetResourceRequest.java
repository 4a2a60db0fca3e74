package com.bea.wsrp.bind.markup;

import com.bea.wsrp.model.markup.IResourceParams;

import org.w3c.dom.Element;

/**
 * The body of getResource: what getMarkup carries, plus resourceParams, which a new body has
 * from the start.
 */
public class GetResourceRequest extends GetMarkupRequest {
    public GetResourceRequest() {
        super("getResource");
        // Added only for a new body, so the getter is not null from the start. A received body
        // gets nothing added.
        addResourceParams();
    }

    public GetResourceRequest(Element body) {
        super(body);
    }

    public IResourceParams getResourceParams() {
        // Null while the body has no resourceParams.
        return getChild("resourceParams") == null ? null : new ResourceParamsImpl(this);
    }

    public IResourceParams addResourceParams() {
        return new ResourceParamsImpl(addPart("resourceParams"));
    }
}
