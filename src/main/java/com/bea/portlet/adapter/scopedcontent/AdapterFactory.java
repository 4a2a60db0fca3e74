package com.bea.portlet.adapter.scopedcontent;

import com.bea.struts.adapter.util.rewriter.StrutsURLRewriter;

import org.apache.beehive.netui.core.urls.TemplatedURLFormatter;
import org.apache.beehive.netui.core.urls.URLRewriter;

/**
 * Hands out the {@link ScopedContentStub} for a kind of scoped content, chosen by the URL
 * rewriter the content brings: a page flow rewriter gives page flow content, a Struts rewriter
 * Struts content. The rewriter is registered on the scoped request while actions run.
 */
public class AdapterFactory {

    /**
     * Only the static factories create stubs.
     */
    private AdapterFactory() {
    }

    /** Page flow content rewriting its URLs with the rewriter. */
    public static ScopedContentStub getInstance(URLRewriter urlRewriter) {
        // With no formatter, none is registered while actions run.
        return new PageFlowContentStub(urlRewriter, null);
    }

    /**
     * Page flow content rewriting its URLs with the rewriter and writing them with the
     * formatter.
     */
    public static ScopedContentStub getInstance(URLRewriter urlRewriter,
            TemplatedURLFormatter formatter) {
        return new PageFlowContentStub(urlRewriter, formatter);
    }

    /** Struts content rewriting its URLs with the rewriter. */
    public static ScopedContentStub getInstance(StrutsURLRewriter urlRewriter) {
        // The overload is chosen by the argument's declared type, so a caller picks the content
        // kind by the rewriter type it passes.
        return new StrutsContentStub(urlRewriter);
    }
}
