/*
 * Invokes getRenderDependencies on a producer through a markup service proxy, using one shared
 * instance. invoke sends the request message and passes the reply to postInvoke. postInvoke copies
 * response cookies, builds the response context from the SOAP body and registers any returned
 * session ID with SessionManager. Building takes two steps: the message constructor parses and
 * rewrites the tags, then the HTTP servlet response is attached, because that constructor receives
 * none.
 */
package com.bea.wsrp.consumer.markup;

import com.bea.wsrp.proxy.MarkupService;
import com.bea.wsrp.transport.soap.Message;
import com.bea.wsrp.transport.soap.MessageException;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * Invokes the getRenderDependencies operation
 */
public class GetRenderDependenciesService extends AbstractMarkupService<GetRenderDependenciesRequestContext, GetRenderDependenciesResponseContext>
{
    private static final GetRenderDependenciesService INSTANCE = new GetRenderDependenciesService();

    public static GetRenderDependenciesService getInstance()
    {
        return INSTANCE;
    }

    @Override
    protected GetRenderDependenciesResponseContext invoke(MarkupService proxy, BaseRequestContext requestContext) throws MessageException, IOException
    {
        Message responseMessage = proxy.getRenderDependencies(requestContext.getSoapMessage());
        return postInvoke(proxy, requestContext, responseMessage);
    }

    private GetRenderDependenciesResponseContext postInvoke(MarkupService proxy, BaseRequestContext requestContext, Message responseMessage) throws MessageException, IOException
    {
        // Cookies are stored before the body is parsed, so they survive a failure while building
        // the context.
        addResponseCookies(proxy, requestContext, responseMessage);

        GetRenderDependenciesResponseContext responseContext = createResponseContext(requestContext, responseMessage);

        if (null != responseContext.getSessionID())
        {
            // Keyed by the HTTP request and producer handle, the same way GetMarkupService records
            // getMarkup sessions.
            SessionManager.getInstance().registerSessionID(requestContext.getHttpServletRequest(), requestContext.getProducerInfo().getProducerHandle(), responseContext.getSessionID());
        }

        return responseContext;
    }

    @Override
    protected GetRenderDependenciesResponseContext createResponseContext(BaseRequestContext requestContext, HttpServletResponse httpServletResponse)
    {
        // Builds an empty context; unlike the message path, the supplied HTTP response is not
        // attached here.
        return new GetRenderDependenciesResponseContext(requestContext);
    }

    private GetRenderDependenciesResponseContext createResponseContext(BaseRequestContext requestContext, Message responseMessage) throws MessageException, IOException
    {
        // Null only when the message is null; the public overload below asserts that the element
        // is present.
        Element dependenciesContextElement = getDependenciesContextElement(responseMessage);

        GetRenderDependenciesResponseContext responseContext = createResponseContext(requestContext, responseMessage, dependenciesContextElement);
        // The HTTP servlet response is attached after construction, since the message constructor
        // receives none.
        responseContext.setHttpServletResponse(requestContext.getHttpServletResponse());

        return responseContext;
    }

    private static Element getDependenciesContextElement(Message response) throws MessageException
    {
        Element dependenciesContextElement = null;
        if (response != null)
        {
            dependenciesContextElement = response.getSoapPart().getBodyContentAsElement();
        }
        return dependenciesContextElement;
    }

    public GetRenderDependenciesResponseContext createResponseContext(BaseRequestContext requestContext, Message responseMessage, Element dependenciesContextElement) throws MessageException, IOException
    {
        // The check runs only when Java assertions are enabled; the element is not passed on,
        // because the constructor reads the body again from the message.
        assert (dependenciesContextElement != null);

        GetRenderDependenciesResponseContext responseContext = new GetRenderDependenciesResponseContext(responseMessage, requestContext);

        return responseContext;
    }

    @Override
    public QName getBodyType()
    {
        // Body element name in the extension types namespace, not the v1 types namespace that
        // getMarkup uses.
        return new QName("urn:bea:wsrp:ext:v11:types", "getRenderDependencies");
    }
}
