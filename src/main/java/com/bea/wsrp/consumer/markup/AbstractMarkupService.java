package com.bea.wsrp.consumer.markup;

import com.bea.p13n.util.debug.Debug;
import com.bea.wsrp.bind.IMarshallable;
import com.bea.wsrp.config.ProducerInfo;
import com.bea.wsrp.consumer.interceptor.InterceptorManager;
import com.bea.wsrp.consumer.interceptor.Status;
import com.bea.wsrp.consumer.registry.ProducerRegistry;
import com.bea.wsrp.faults.TransportException;
import com.bea.wsrp.logging.DefaultMessageLogger;
import com.bea.wsrp.logging.MessageLogger;
import com.bea.wsrp.proxy.MarkupService;
import com.bea.wsrp.proxy.ProducerInfoProxy;
import com.bea.wsrp.proxy.ServiceBase;
import com.bea.wsrp.transport.soap.Message;
import com.bea.wsrp.transport.soap.MessageException;
import com.bea.wsrp.transport.soap.MessageFactory;
import com.bea.wsrp.util.DomUtils;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public abstract class AbstractMarkupService<Q extends BaseRequestContext, S extends BaseResponseContext>
{
    protected static final Debug DEBUG = Debug.getInstance(AbstractMarkupService.class);

    private InterceptorManager interceptorManager;

    private static final MessageLogger DEFAULT_LOGGER = new DefaultMessageLogger();

    /**
     * Process a request to read markup from a WSRP 1.0 or WSRP 2.0 portal. The
     * appropriate request context type must be passed in.
     *
     * @param requestContext the incoming request to be processed
     * @return the response to the request
     * @throws MessageException if a failure occurs generating the messaging
     *                          for transfer to the producer
     * @throws IOException      if a failure occurs writing to the network
     *                          during processing of the request
     */
    public final S invoke(Q requestContext) throws MessageException, IOException
    {
        // Both a fault retry and an IO-failure retry are allowed.
        return invoke(requestContext, true, true);
    }

    /**
     * Process a request to read markup from a WSRP 1.0 or WSRP 2.0 portal. The
     * appropriate request context type must be passed in.
     *
     * <strong>NOTE:</strong> this is an advanced method that should only be
     * used by those who have fully investigated all of the implications of
     * doing so. Specifically, if you're not prepared to track intra-mid tier
     * message exchanges, don't even think about calling this method.
     *
     * @param requestContext the incoming request to be processed
     * @param onFaultRetryFlag Is this service allowed to retry because of a FAULT
     * back from the producer?
     * @param onIOFailureRetryFlag  Is this service allowed to retry because of an IO Failure
     * calling the producer?
     * @return the response to the request
     * @throws MessageException if a failure occurs generating the messaging
     *                          for transfer to the producer
     * @throws IOException      if a failure occurs writing to the network
     *                          during processing of the request
     */
    public final S invoke(BaseRequestContext requestContext, boolean onFaultRetryFlag, boolean onIOFailureRetryFlag) throws MessageException, IOException
    {
        // Prepares the context, gives it a fresh SOAP message, and builds the proxy and cookies
        // before sending.
        MarkupService proxy = preProcess(requestContext);
        return invoke(proxy, requestContext, onFaultRetryFlag, onIOFailureRetryFlag);
    }

    /**
     * Process a request to read markup from a WSRP 1.0 or WSRP 2.0 portal. The
     * appropriate request context type must be passed in.
     *
     * <strong>NOTE:</strong> this is an advanced method that should only be
     * used by those who have fully investigated all of the implications of
     * doing so. Specifically, if you're not prepared to track intra-mid tier
     * message exchanges, don't even think about calling this method.
     * <p/>
     *
     * @param requestContext the incoming request to be processed
     * @param onFaultRetryFlag Is this service allowed to retry because of a FAULT
     * back from the producer?
     * @param onIOFailureRetryFlag  Is this service allowed to retry because of an IO Failure
     * calling the producer?
     * @return the response to the request
     * @throws MessageException if a failure occurs generating the messaging
     *                          for transfer to the producer
     * @throws IOException      if a failure occurs writing to the network
     *                          during processing of the request
     */
    public final S invoke(MarkupService proxy, BaseRequestContext requestContext, boolean onFaultRetryFlag, boolean onIOFailureRetryFlag) throws MessageException, IOException
    {
        S responseContext = null;
        ServletContext servletContext = requestContext.getServletContext();
        InterceptorManager interceptorManager = getInterceptorManager(servletContext);
        Status.PreInvoke preInvokeResult = interceptorManager.callPreInvoke(requestContext);
        // When the interceptors abort, the producer is never called. An empty response context is
        // returned, and post-invoke interceptors still run.
        if (preInvokeResult != Status.PreInvoke.SKIP_REQUEST_ABORT_CHAIN)
        {
            try
            {
                // add the body content to the message
                addBodyContent(proxy, requestContext);
                // invoke() the method & obtain the response
                responseContext = invoke(proxy, requestContext);
            }
            catch (TransportException e)
            {
                // This handler comes before the IOException one, so producer faults reach the
                // onFault interceptors.
                responseContext = createResponseContext(requestContext, requestContext.getHttpServletResponse());
                Status.OnFault onFaultInterceptorResult = interceptorManager.callOnFault(requestContext, responseContext, e);
                // A retry re-runs preProcess with a new message and clears the fault flag, so a
                // fault is retried at most once. The nested call runs its own post-invoke, and a
                // HANDLED result returns without one.
                if (onFaultInterceptorResult == Status.OnFault.RETRY && onFaultRetryFlag)
                {
                    return invoke(requestContext, false, onIOFailureRetryFlag);
                }
                else if (onFaultInterceptorResult == Status.OnFault.HANDLED)
                {
                    return responseContext;
                }
                // Rethrown when no interceptor handled it, including a RETRY request after retries
                // are used up.
                throw e;
            }
            catch (IOException e)
            {
                responseContext = createResponseContext(requestContext, requestContext.getHttpServletResponse());
                Status.OnIOFailure onIOFailureInterceptorResult = interceptorManager.callOnIOFailure(requestContext, responseContext, e);
                if (onIOFailureInterceptorResult == Status.OnIOFailure.RETRY && onIOFailureRetryFlag)
                {
                    // Clears only the IO flag, so one fault retry and one IO retry can still both
                    // happen in a single call chain.
                    return invoke(requestContext, onFaultRetryFlag, false);
                }
                else if (onIOFailureInterceptorResult == Status.OnIOFailure.HANDLED)
                {
                    return responseContext;
                }
                throw e;
            }
        }
        else
        {
            responseContext = createResponseContext(requestContext, requestContext.getHttpServletResponse());
        }
        interceptorManager.callPostInvoke(requestContext, responseContext);
        return responseContext;
    }

    /**
     * The producer's cookies are refreshed through CookieManager before the request is resent.
     * When the message may be reused, it keeps its body and only the headers and proxy are
     * rebuilt. Otherwise the whole request is prepared again.
     */
    protected S handleInvalidCookie(Q requestContext) throws MessageException, IOException
    {
        if (canUpdateMessage())
        {
            CookieManager.getInstance(requestContext.getHttpServletRequest()).retry(requestContext.getHttpServletRequest(), requestContext.getHttpServletResponse(), requestContext.getServletContext(), requestContext.getProducerInfo().getProducerHandle(), requestContext.getGroupId(), requestContext.getPortletInstanceLabel(), requestContext.getProducerInfo().getCookieProtocolVal(), requestContext.getConnectionEstablishmentTimeoutMSecs(), requestContext.getConnectionTimeoutMSecs());
            removeAllHeaders(requestContext);
            MarkupService proxy = preProcess0(requestContext);
            return invoke(proxy, requestContext, true, true);
        }
        else
        {
            CookieManager.getInstance(requestContext.getHttpServletRequest()).retry(requestContext.getHttpServletRequest(), requestContext.getHttpServletResponse(), requestContext.getServletContext(), requestContext.getProducerInfo().getProducerHandle(), requestContext.getGroupId(), requestContext.getPortletInstanceLabel(), requestContext.getProducerInfo().getCookieProtocolVal(), requestContext.getConnectionEstablishmentTimeoutMSecs(), requestContext.getConnectionTimeoutMSecs());
            return invoke(requestContext);
        }
    }

    /**
     * Resends after an invalid session, either reusing the current message or rebuilding it fully,
     * as canUpdateMessage decides.
     */
    protected S handleInvalidSession(Q requestContext) throws MessageException, IOException
    {
        if (canUpdateMessage())
        {
            removeAllHeaders(requestContext);
            MarkupService proxy = preProcess0(requestContext);
            return invoke(proxy, requestContext, true, true);
        }
        else
        {
            return invoke(requestContext);
        }
    }

    protected MarkupService preProcess(BaseRequestContext requestContext) throws MessageException, IOException
    {
        requestContext.prepare();
        requestContext.setSoapMessage(MessageFactory.getInstance().createSoapMessage());
        return preProcess0(requestContext);
    }

    protected MarkupService preProcess0(BaseRequestContext requestContext) throws MessageException, IOException
    {

        // create the JAX-RPC proxy for the producer
        MarkupService proxy = createMarkupServiceProxy(requestContext);
        // set the cookies on the SOAPMessage
        addCookies(proxy, requestContext);
        return proxy;
    }

    /**
     * Content-Type is kept because the body is reused and still needs it. Every other MIME header,
     * cookies included, is dropped before they are added again.
     */
    protected void removeAllHeaders(Q requestContext)
    {
        Message message = requestContext.getSoapMessage();
        Map<String, List<String>> mimeHeaders = message.getMimeHeaders();
        if (mimeHeaders != null && !mimeHeaders.isEmpty())
        {
            Set<String> names = mimeHeaders.keySet();
            for (String name : names)
            {
                if (!("Content-Type".equalsIgnoreCase(name)))
                {
                    message.removeMimeHeader(name);
                }
            }
        }
    }

    /**
     * Subclasses return true to allow an existing SOAP message to be resent after its headers are
     * stripped.
     */
    protected boolean canUpdateMessage()
    {
        // by default, do not allow
        return false;
    }

    public void addBodyContent(ServiceBase proxy, BaseRequestContext requestContext) throws MessageException, IOException
    {
        // The body element uses the highest namespace the producer supports for this operation.
        String namespaceUri = proxy.getMaxNSforOperation(getBodyType().getLocalPart());
        Element root = createBodyContentElement(requestContext.getSoapMessage(), namespaceUri, getBodyType().getLocalPart());
        ((IMarshallable) requestContext.getRequestObj()).writeTo(root);
    }

    protected abstract QName getBodyType();

    /**
     * Rebuilds the QName only when the producer's namespace for the operation differs from the
     * default one. The namespace returned by the proxy must not be null.
     */
    protected QName getBodyType(ServiceBase proxy) throws IOException
    {

        QName bodyType = getBodyType();
        String ns = proxy.getMaxNSforOperation(bodyType.getLocalPart());
        if (!ns.equals(bodyType.getNamespaceURI()))
        {
            bodyType = new QName(ns, bodyType.getLocalPart(), DomUtils.getPrefixForNamespace(ns));
        }
        return bodyType;
    }

    protected abstract S invoke(MarkupService proxy, BaseRequestContext requestContext) throws MessageException, IOException;

    protected abstract S createResponseContext(BaseRequestContext requestContext, HttpServletResponse response);

    protected void addResponseCookies(MarkupService proxy, BaseRequestContext requestContext, Message responseMessage) throws IOException
    {
        // Nothing is stored when the producer sent no cookies. Otherwise cookies are scoped to the
        // endpoint URL of this operation.
        String[] responseCookies = (String[]) responseMessage.getResponseCookies().toArray(new String[responseMessage.getResponseCookies().size()]);
        if (responseCookies != null && responseCookies.length > 0)
        {
            ProducerInfo producerInfo = requestContext.getProducerInfo();
            CookieManager cookieManager = CookieManager.getInstance(requestContext.getHttpServletRequest());
            cookieManager.addCookies(producerInfo.getProducerHandle(), producerInfo.getCookieProtocolVal(), requestContext.getGroupId(), requestContext.getPortletInstanceLabel(), responseCookies, new URL(proxy.getEndpointAddress(getBodyType(proxy))), requestContext.getHttpServletRequest());
        }
    }

    protected MarkupService createMarkupServiceProxy(BaseRequestContext requestContext)
    {
        // create the JAX-RPC proxy for the producer
        MarkupService proxy =
                MarkupService.Factory.getInstance(
                        new ProducerInfoProxy(requestContext.getProducerInfo()),
                        requestContext.getHttpServletRequest(),
                        requestContext.getHttpServletResponse(),
                        requestContext.getServletContext(),
                        (ProducerRegistry.getInstance(requestContext.getServletContext()).isLocalProxyEnabled()),
                        ProducerRegistry.getInstance(requestContext.getServletContext()).getOfferExtensions(),
                        getBodyType());
        // set connection timeouts
        proxy.setConnectionEstablishmentTimeout(requestContext.getConnectionEstablishmentTimeoutMSecs());
        proxy.setConnectionTimeout(requestContext.getConnectionTimeoutMSecs());
        // setup message logging
        if ("true".equals(requestContext.getServletContext().getAttribute("enableSoapMessageLogging")))
        {
            proxy.enableLogging(requestContext.getHttpServletRequest().getContextPath(), DEFAULT_LOGGER);
        }
        // set the character encoding to the user's character encoding
        String requestCharacterEncoding = ((requestContext.getHttpServletRequest() == null) ? null : requestContext.getHttpServletRequest().getCharacterEncoding());
        if (requestCharacterEncoding == null)
        {
            requestCharacterEncoding = ((requestContext.getHttpServletResponse() == null) ? null : requestContext.getHttpServletResponse().getCharacterEncoding());
        }
        if (requestCharacterEncoding != null)
        {
            proxy.setResponseCharacterEncoding(requestCharacterEncoding);
            try
            {
                // if the request specified the MIME content type header then
                // we must reset the MIME charset parameter
                List<String> values = requestContext.getSoapMessage().getMimeHeaders("Content-Type");
                if (values != null && values.size() > 0)
                {
                    // Only the first Content-Type value is rewritten. For example, "text/xml" with
                    // UTF-8 becomes "text/xml; charset=UTF-8".
                    String firstValue = values.get(0);
                    ContentType contentType = new ContentType(firstValue);
                    contentType.setParameter("charset", requestCharacterEncoding);
                    requestContext.getSoapMessage().setMimeHeader("Content-Type", contentType.toString());
                }
            }
            catch (ParseException e)
            {
                // An unparsable Content-Type is left as it was.
                if (DEBUG.ON) DEBUG.out(e);
                // ignore it. We can continue
            }
        }
        return proxy;
    }

    private void addCookies(MarkupService proxy, BaseRequestContext requestContext) throws MessageException, IOException
    {
        CookieManager cookieManager = CookieManager.getInstance(requestContext.getHttpServletRequest());
        cookieManager.addCookies(requestContext.getSoapMessage(),
                                 requestContext.getHttpServletRequest(),
                                 requestContext.getProducerInfo().getProducerHandle(),
                                 requestContext.getGroupId(),
                                 requestContext.getPortletInstanceLabel(),
                                 requestContext.getProducerInfo().getCookieProtocolVal(),
                                 new URL(proxy.getEndpointAddress(getBodyType(proxy))));
    }

    protected static Element createBodyContentElement(Message message, String namespaceUri, String localPart) throws MessageException
    {
        try
        {
            return message.getSoapPart().createBodyContent(localPart, namespaceUri);
        }
        catch (MessageException e)
        {
            // The exception is logged and rethrown unchanged.
            if (DEBUG.ON) DEBUG.out(e);
            throw e;
        }
    }

    private InterceptorManager getInterceptorManager(ServletContext servletContext)
    {
        // Cached on first use. Later calls ignore the servletContext passed in.
        if (interceptorManager == null)
        {
            interceptorManager = InterceptorManager.getInstance(servletContext);
        }
        return interceptorManager;
    }
}
