/*
 * Runs the WSRP getResource operation through one shared instance. invoke sends the prepared
 * request message through the markup proxy, records the producer's cookies, wraps the reply in a
 * GetResourceResponseContext and registers any returned session ID. createResponseContext builds
 * an empty response context for the same flow. getBodyType names the V2 getResource element used
 * as the request body.
 */
package com.bea.wsrp.consumer.markup;

import com.bea.wsrp.proxy.MarkupService;
import com.bea.wsrp.transport.soap.Message;
import com.bea.wsrp.transport.soap.MessageException;
import com.bea.wsrp.util.Constants;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

/**
 * This class implements a default behavior of the WSRPService
 * for the getResource request. It allows to handle the getResource
 * using common request and response POJOs.
 */

public class GetResourceService
        extends AbstractMarkupService<GetResourceRequestContext, GetResourceResponseContext> {
    private static final GetResourceService INSTANCE = new GetResourceService();

    public static GetResourceService getInstance() {
        return INSTANCE;
    }

    @Override
    protected GetResourceResponseContext createResponseContext(BaseRequestContext requestContext,
                                                               HttpServletResponse httpServletResponse) {
        // The cast requires a GetResourceRequestContext; any other request context type throws
        // ClassCastException here.
        return new GetResourceResponseContext(
                (GetResourceRequestContext) requestContext,
                httpServletResponse);
    }

    @Override
    protected QName getBodyType() {
        return Constants.V2.Operations.getResource;
    }

    @Override
    protected GetResourceResponseContext invoke(MarkupService proxy, BaseRequestContext requestContext)
            throws MessageException, IOException {
        Message responseMessage =
                proxy.getResource(requestContext.getSoapMessage());

        // Cookies are handled before the reply body is parsed, so they are kept even when the
        // response context constructor below throws.
        addResponseCookies(proxy, requestContext, responseMessage);

        GetResourceResponseContext responseContext =
                new GetResourceResponseContext(responseMessage, requestContext, requestContext.getHttpServletResponse());

        //register session ID in SessionManager
        if (null != responseContext.getSessionID()) {
            // The session is keyed by the servlet request and the producer handle. A reply without
            // a session context gives a null ID and skips registration.
            SessionManager.getInstance()
                    .registerSessionID(requestContext.getHttpServletRequest(),
                            requestContext.getProducerInfo().getProducerHandle(),
                            responseContext.getSessionID());
        }

        return responseContext;
    }
}
