/*
 * Static entry point that routes each WSRP markup operation (getMarkup, getRenderDependencies,
 * blockingInteraction, handleEvents) to the singleton service for that operation and returns its
 * response context unchanged. The handleInvalidCookie and handleInvalidSession variants first drop
 * the request's session ID from the SessionManager, then hand the same request context to the
 * matching recovery method of that service. Cookie calls look up the CookieManager tied to the
 * current HTTP request and forward their arguments. rewriteUrls streams producer markup through a
 * rewriting reader from RewritingReaderFactory into the caller's writer or output stream.
 */
package com.bea.wsrp.consumer.markup;

import com.bea.wsrp.consumer.i18n.ConsumerLogger;
import com.bea.wsrp.faults.AccessDeniedException;
import com.bea.wsrp.faults.InvalidRegistrationException;
import com.bea.wsrp.faults.OperationFailedException;
import com.bea.wsrp.faults.TransportException;
import com.bea.wsrp.model.IServiceDescription;
import com.bea.wsrp.transport.soap.MessageException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class knows about the various Markup services that actually execute each of the various
 * Markup service operations. It delegates the responsibility of making these calls to other,
 * operation-specific classes
 * 
 */
public class MarkupServicesFacade
{
    /**
     * Only static methods are offered, so instances are never created.
     */
    private MarkupServicesFacade()
    {
    }

    /**
     * Runs getMarkup through the GetMarkupService singleton; any transport, IO or message failure
     * reaches the caller as thrown.
     */
    public static GetMarkupResponseContext invoke(GetMarkupRequestContext requestContext)
            throws TransportException, IOException, MessageException
    {
        return GetMarkupService.getInstance().invoke(requestContext);
    }

    /**
     * Same routing as getMarkup, but to the render-dependencies service.
     */
    public static GetRenderDependenciesResponseContext invoke(
            GetRenderDependenciesRequestContext requestContext)
            throws MessageException, TransportException, IOException
    {
        return GetRenderDependenciesService.getInstance().invoke(requestContext);
    }

    /**
     * The session ID is removed before the service is called, so it stays removed even if the
     * service's invalid-cookie handling throws.
     */
    public static GetMarkupResponseContext handleInvalidCookie(GetMarkupRequestContext requestContext)
            throws MessageException, TransportException, IOException
    {
        deregisterSessionID(requestContext);
        return GetMarkupService.getInstance().handleInvalidCookie(requestContext);
    }

    /**
     * Removal is keyed by the HTTP request, the producer handle from the request's producer info
     * and the request's own session ID, so only that one producer's ID for this consumer request
     * is dropped.
     */
    private static void deregisterSessionID(GetMarkupRequestContext requestContext)
    {
        SessionManager.getInstance()
                .deregisterSessionID(requestContext.getHttpServletRequest(),
                        requestContext.getProducerInfo().getProducerHandle(),
                        requestContext.getSessionID());
    }

    /**
     * Same order as the invalid-cookie case: deregister first, then let the service handle the
     * invalid session.
     */
    public static GetMarkupResponseContext handleInvalidSession(GetMarkupRequestContext requestContext)
            throws MessageException, TransportException, IOException
    {
        deregisterSessionID(requestContext);
        return GetMarkupService.getInstance().handleInvalidSession(requestContext);
    }

    /**
     * Render-dependencies counterpart of the getMarkup invalid-cookie path: deregister, then
     * delegate.
     */
    public static GetRenderDependenciesResponseContext handleInvalidCookie(
            GetRenderDependenciesRequestContext requestContext)
            throws MessageException, TransportException, IOException
    {
        deregisterSessionID(requestContext);
        return GetRenderDependenciesService.getInstance().handleInvalidCookie(requestContext);
    }

    /**
     * Render-dependencies counterpart of the getMarkup invalid-session path.
     */
    public static GetRenderDependenciesResponseContext handleInvalidSession(
            GetRenderDependenciesRequestContext requestContext)
            throws MessageException, TransportException, IOException
    {
        deregisterSessionID(requestContext);
        return GetRenderDependenciesService.getInstance().handleInvalidSession(requestContext);
    }

    /**
     * Unlike getMarkup, this path declares no TransportException, so only IO and message failures
     * reach the caller.
     */
    public static BlockingInteractionResponseContext invoke(
            BlockingInteractionRequestContext requestContext)
            throws IOException, MessageException
    {
        return BlockingInteractionService.getInstance().invoke(requestContext);
    }

    /**
     * Deregisters the session ID before the blocking-interaction service handles the invalid
     * cookie.
     */
    public static BlockingInteractionResponseContext handleInvalidCookie(
            BlockingInteractionRequestContext requestContext)
            throws IOException, MessageException
    {
        deregisterSessionID(requestContext);
        return BlockingInteractionService.getInstance().handleInvalidCookie(requestContext);
    }

    /**
     * Deregisters the session ID before the blocking-interaction service handles the invalid
     * session.
     */
    public static BlockingInteractionResponseContext handleInvalidSession(
            BlockingInteractionRequestContext requestContext)
            throws IOException, MessageException
    {
        deregisterSessionID(requestContext);
        return BlockingInteractionService.getInstance().handleInvalidSession(requestContext);
    }

    /**
     * Routes handleEvents to the HandleEventsService singleton.
     */
    public static HandleEventsResponseContext invoke(HandleEventsRequestContext requestContext)
            throws IOException, MessageException
    {
        return HandleEventsService.getInstance().invoke(requestContext);
    }

    /**
     * Deregisters the session ID before the events service handles the invalid cookie.
     */
    public static HandleEventsResponseContext handleInvalidCookie(
            HandleEventsRequestContext requestContext) throws IOException, MessageException
    {
        deregisterSessionID(requestContext);
        return HandleEventsService.getInstance().handleInvalidCookie(requestContext);
    }

    /**
     * Deregisters the session ID before the events service handles the invalid session.
     */
    public static HandleEventsResponseContext handleInvalidSession(
            HandleEventsRequestContext requestContext) throws IOException, MessageException
    {
        deregisterSessionID(requestContext);
        return HandleEventsService.getInstance().handleInvalidSession(requestContext);
    }

    /**
     * Returns the Set-Cookie values the CookieManager holds for this producer, cookie scope, group
     * and portlet instance label, matched against the redirect URL; the HTTP request chooses the
     * manager and is passed on again for the lookup.
     */
    public static String[] getSetCookies(HttpServletRequest httpServletRequest, String producerHandle,
                                         IServiceDescription.CookieProtocol cookieScope,
                                         String groupId,
                                         String portletInstanceLabel,
                                         URL redirectURL)
    {
        return CookieManager.getInstance(httpServletRequest).getSetCookies(producerHandle, cookieScope, groupId, portletInstanceLabel,
                redirectURL, httpServletRequest);
    }

    /**
     * Registers the cookie context for a producer, scope, group and instance label with the
     * request's CookieManager so that later cookie lookups can find it.
     */
    public static void registerCookieContext(HttpServletRequest httpServletRequest,
                                             String producerHandle,
                                             IServiceDescription.CookieProtocol cookieScope,
                                             String groupId,
                                             String portletInstanceLabel)
    {
        CookieManager.getInstance(httpServletRequest).register(producerHandle, cookieScope, groupId, portletInstanceLabel, httpServletRequest);
    }

    /**
     * Asks the request's CookieManager to make sure initial cookies exist for this producer and
     * scope; both timeouts are forwarded unchanged, and every listed fault type can come back from
     * that call.
     */
    public static void ensureInitCookies(HttpServletRequest request,
                                         HttpServletResponse response,
                                         ServletContext servletContext,
                                         String producerHandle,
                                         String groupId,
                                         String portletInstanceLabel,
                                         IServiceDescription.CookieProtocol cookieScope,
                                         int connectionEstablishmentTimeout, int connectionTimeout)
            throws AccessDeniedException,
            InvalidRegistrationException,
            OperationFailedException,
            TransportException, IOException,
            MessageException
    {
        CookieManager.getInstance(request).ensureInitCookies(request, response, servletContext, producerHandle, groupId,
                portletInstanceLabel, cookieScope, connectionEstablishmentTimeout, connectionTimeout);
    }

    /**
     * Same arguments as ensureInitCookies, but calls the manager's retry method for an
     * initial-cookie attempt that needs to be repeated.
     */
    public static void retryInitCookie(HttpServletRequest request,
                                       HttpServletResponse response,
                                       ServletContext servletContext,
                                       String producerHandle,
                                       String groupId,
                                       String portletInstanceLabel,
                                       IServiceDescription.CookieProtocol cookieScope,
                                       int connectionEstablishmentTimeout, int connectionTimeout)
                                            throws AccessDeniedException, InvalidRegistrationException,
            OperationFailedException, TransportException, IOException, MessageException
    {
        CookieManager.getInstance(request).retry(request, response, servletContext, producerHandle, groupId, portletInstanceLabel,
                cookieScope, connectionEstablishmentTimeout, connectionTimeout);
    }

    /**
     * Looks up cookies by portlet instance label and target URL alone, without producer handle or
     * scope.
     */
    public static String[] getCookies(HttpServletRequest httpServletRequest, String instanceLabel, URL url)
    {
        return CookieManager.getInstance(httpServletRequest).getCookies(instanceLabel, url, httpServletRequest);
    }

    /**
     * Label-and-URL overload of getSetCookies, with no producer handle, scope, group or redirect
     * URL.
     */
    public static String[] getSetCookies(HttpServletRequest httpServletRequest, String instanceLabel, URL url)
    {
        return CookieManager.getInstance(httpServletRequest).getSetCookies(instanceLabel, url, httpServletRequest);
    }

    /**
     * Writer variant: wraps the WSRP URL rewriter in a rewriter that turns HTML forms into HTTP
     * GET forms, so form methods are changed as well as URLs.
     */
    public static void rewriteUrls(GetMarkupRequestContext requestContext,
                                   GetMarkupResponseContext context, Writer writer, String windowLabel)
            throws IOException
    {
        // Assigned in both branches below, so it is never null when drained.
        RewritingReader reader;

        // Markup data is decoded with the markup's own character set; the response encoding is
        // used only when the markup names none.
        if (context.getMarkupData() != null)
        {
            reader = RewritingReaderFactory.getGetFormAndWsrpRewriter(
                    context.getMarkupData(),
                    context.getMarkupCharacterSet() != null ? context.getMarkupCharacterSet()
                            : requestContext.getHttpServletResponse().getCharacterEncoding(),
                    requestContext.getServletContext(),
                    requestContext.getHttpServletRequest(),
                    requestContext.getHttpServletResponse(),
                    windowLabel);
        }
        else
        {
            // When the producer sent no markup, the text of the no-markup message (built from the
            // producer handle and portlet handle) is rewritten and written in its place, so the
            // caller still gets output.
            String markup = ConsumerLogger.logNoMarkupReceivedLoggable(
                    requestContext.getProducerInfo().getProducerHandle(),
                    requestContext.getPortletContext().getPortletHandle()).getMessage();
            reader = RewritingReaderFactory.getGetFormAndWsrpRewriter(markup,
                    requestContext.getServletContext(),
                    requestContext.getHttpServletRequest(),
                    requestContext.getHttpServletResponse(),
                    windowLabel);
        }

        // Drains every rewritten character into the writer and then closes the reader; the writer
        // is left open for the caller.
        reader.writeToWriter(writer);
    }

    /**
     * Stream variant: applies only the WSRP URL rewriting, with no form-to-GET rewriting.
     */
    public static void rewriteUrls(GetMarkupRequestContext requestContext,
                                   GetMarkupResponseContext context, OutputStream outputStream,
                                   String windowLabel)
            throws IOException
    {
        RewritingReader reader;

        // Picks the character set exactly as the writer variant does: the markup's own, else the
        // response encoding.
        if (context.getMarkupData() != null)
        {
            reader = RewritingReaderFactory.getWsrpRewriter(context.getMarkupData(),
                    context.getMarkupCharacterSet() != null ? context.getMarkupCharacterSet()
                            : requestContext.getHttpServletResponse().getCharacterEncoding(),
                    requestContext.getServletContext(),
                    requestContext.getHttpServletRequest(),
                    requestContext.getHttpServletResponse(),
                    windowLabel);
        }
        else
        {
            // Missing markup is again replaced by the no-markup message text.
            String markup = ConsumerLogger.logNoMarkupReceivedLoggable(
                    requestContext.getProducerInfo().getProducerHandle(),
                    requestContext.getPortletContext().getPortletHandle()).getMessage();
            reader = RewritingReaderFactory.getWsrpRewriter(markup, requestContext.getServletContext(),
                    requestContext.getHttpServletRequest(),
                    requestContext.getHttpServletResponse(),
                    windowLabel);
        }

        // Encodes with the platform default character set and closes its own writer when done,
        // which also closes the output stream passed in.
        reader.writeToStream(outputStream);
    }
}
