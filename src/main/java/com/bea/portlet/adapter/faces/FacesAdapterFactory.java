package com.bea.portlet.adapter.faces;

import org.apache.beehive.netui.core.urls.URLRewriter;

/**
 * Hands out {@link FacesContentStub}s.
 */
public class FacesAdapterFactory {

    /**
     * Only static use; no instances.
     */
    private FacesAdapterFactory() {
    }

    /**
     * A stub for one use (it remembers the Faces request it made last) whose views' URLs go
     * through the rewriter.
     */
    public static FacesContentStub getFacesContentStub(URLRewriter urlRewriter) {
        // A new stub on every call; stubs are never shared.
        return new FacesContentStub(urlRewriter);
    }
}
