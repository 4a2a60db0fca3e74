package com.bea.wsrp.bind.markup;

import org.w3c.dom.Element;

/**
 * The body of a getRenderDependencies answer: sessionContext and dependenciesContext.
 */
public class GetRenderDependenciesResponse extends AbstractResponse {
    /**
     * Here sessionContext comes before dependenciesContext.
     */
    private static final String[] ORDER = {"sessionContext", "dependenciesContext", "extensions"};

    public GetRenderDependenciesResponse() {
        super("getRenderDependenciesResponse", ORDER);
    }

    public GetRenderDependenciesResponse(Element body) {
        super(body, ORDER);
    }

    /**
     * Never null; without a dependencies context it has no tags and no scripts.
     */
    public DependenciesContextImpl getDependenciesContext() {
        // A new view on every call, built whether or not the child exists.
        return new DependenciesContextImpl(this);
    }
}
