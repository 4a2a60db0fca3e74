/*
 * Sends the getMarkup SOAP operation through a markup service proxy and wraps the reply in a
 * GetMarkupResponseContext, using one shared instance.
 */
package com.bea.wsrp.consumer.markup;

import com.bea.wsrp.proxy.MarkupService;
import com.bea.wsrp.transport.soap.Message;
import com.bea.wsrp.transport.soap.MessageException;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

/**
 * Invokes the getMarkup operation
 */
public class GetMarkupService extends AbstractMarkupService<GetMarkupRequestContext, GetMarkupResponseContext>
{
    private static final GetMarkupService INSTANCE = new GetMarkupService();

    public static GetMarkupService getInstance()
    {
        return INSTANCE;
    }

    @Override
    protected QName getBodyType()
    {
        // Qualified name of the request body element in the WSRP v1 types namespace.
        return new QName("urn:oasis:names:tc:wsrp:v1:types", "getMarkup");
    }

    @Override
    protected GetMarkupResponseContext invoke(MarkupService proxy, BaseRequestContext requestContext) throws MessageException, IOException
    {
        Message responseMessage = proxy.getMarkup(requestContext.getSoapMessage());
        // Cookies are copied before parsing, so they are kept even if building the response
        // context throws.
        addResponseCookies(proxy, requestContext, responseMessage);

        GetMarkupResponseContext responseContext = new GetMarkupResponseContext(responseMessage, requestContext, requestContext.getHttpServletResponse());

        // A session ID returned by the producer is recorded in SessionManager, keyed by the HTTP
        // request and the producer handle.
        if (null != responseContext.getSessionID())
        {
            SessionManager.getInstance().registerSessionID(requestContext.getHttpServletRequest(), requestContext.getProducerInfo().getProducerHandle(), responseContext.getSessionID());
        }

        return responseContext;
    }

    @Override
    protected GetMarkupResponseContext createResponseContext(BaseRequestContext requestContext, HttpServletResponse httpServletResponse)
    {
        // Builds an empty context for the given HTTP response; the request context must be a
        // GetMarkupRequestContext.
        return new GetMarkupResponseContext((GetMarkupRequestContext) requestContext, httpServletResponse);
    }
}
