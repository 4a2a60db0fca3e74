package com.bea.portlet.adapter;

import com.bea.portlet.adapter.scopedcontent.RequestState;
import com.bea.portlet.adapter.scopedcontent.ResponseState;
import com.bea.struts.adapter.util.rewriter.StrutsURLRewriterService;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Runs the actions of content that shows a Struts module: action names are actions of the
 * content's module, and the module follows the actions (a forward into another module moves the
 * content there). The pages' URLs, which Struts' tags pass through the response's
 * <code>encodeURL</code>, go through the Struts URL rewriter registered on the request.
 */
public class StrutsActionHandler extends NetuiActionHandler {

    public StrutsActionHandler(StrutsActionHandlerContext context) {
        super(context);
    }

    protected void setupContentState(RequestState requestState) {
        // Set before the action path is resolved, so action names resolve within the content's
        // module.
        requestState.setModule(((StrutsActionHandlerContext) getContext()).getModule());
    }

    protected void updateContext(ResponseState responseState) {
        // A null module means the action stayed in its module; the content keeps the one it has.
        if (responseState.getUpdatedModule() != null) {
            ((StrutsActionHandlerContext) getContext()).setModule(
                    responseState.getUpdatedModule());
        }
    }

    protected HttpServletResponse decorateResponse(HttpServletResponse response,
            HttpServletRequest request) {
        // A new wrapper on each call, bound to that call's request and its rewriter.
        return new RewritingResponse(response, request, getContext().getServletContext());
    }

    /**
     * A response whose <code>encodeURL</code> rewrites through the request's Struts URL
     * rewriter; a URL the rewriter leaves as it is gets the usual session encoding.
     */
    private static final class RewritingResponse extends HttpServletResponseWrapper {
        /**
         * Every URL this response encodes is handed to the rewriter as an action URL.
         */
        private static final String URL_TYPE = "action";

        private final HttpServletRequest request;
        private final ServletContext servletContext;
        /** Set while rewriting, so URLs the rewriter encodes itself are not rewritten again. */
        private boolean rewriting;

        RewritingResponse(HttpServletResponse response, HttpServletRequest request,
                ServletContext servletContext) {
            super(response);
            this.request = request;
            this.servletContext = servletContext;
        }

        public String encodeURL(String url) {
            // While rewriting, a URL the rewriter encodes through this response gets plain
            // encoding instead of a recursive rewrite. Null goes straight to the wrapped response.
            if (rewriting || url == null) {
                return super.encodeURL(url);
            }
            rewriting = true;
            try {
                String rewritten = StrutsURLRewriterService.rewriteURL(servletContext, request,
                        this, url, URL_TYPE);
                // A null or unchanged result means the rewriter did nothing.
                return rewritten == null || rewritten.equals(url) ? super.encodeURL(url)
                        : rewritten;
            } finally {
                // Reset in finally, so an exception from the rewriter does not leave later URLs
                // unrewritten.
                rewriting = false;
            }
        }
    }
}
