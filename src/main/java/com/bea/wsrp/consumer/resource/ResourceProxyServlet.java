package com.bea.wsrp.consumer.resource;

import com.bea.netuix.servlets.manager.AbstractResourceProxyServlet;
import com.bea.p13n.util.debug.Debug;
import com.bea.wsrp.consumer.i18n.ConsumerLogger;
import com.bea.wsrp.consumer.l10n.ConsumerExceptionTextFormatter;
import com.bea.wsrp.consumer.markup.MarkupServicesFacade;
import com.bea.wsrp.consumer.markup.RewritingReader;
import com.bea.wsrp.consumer.markup.RewritingReaderFactory;
import com.bea.wsrp.consumer.registry.ProducerRegistry;
import com.bea.wsrp.consumer.types.wsrp_producer_registry.WsrpProducerRegistryDocument;
import com.bea.wsrp.util.ServerAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Proxy servlet used to retrieve and serve up static resources on behalf
 * of a producer.
 */
public class ResourceProxyServlet extends AbstractResourceProxyServlet
{
    private static final long serialVersionUID = 3688502190838919734L;

    private static final Debug debug =
        Debug.getInstance(ResourceProxyServlet.class);

    private static final ConsumerExceptionTextFormatter formatter =
        new ConsumerExceptionTextFormatter();

    private static final String WSRP_URL = "wsrp-url";
    private static final String TARGET_URL = "targetUrl";

    /**
     * Static, so one pair of filters is shared by every instance of this servlet class, and each
     * init replaces them.
     */
    private static ResourceConnectionFilter resourceConnectionFilter = null;
    private static ResourceHeaderFilter resourceHeaderFilter = null;

    /**
     * If either filter cannot be loaded, init throws UnavailableException and super.init is never
     * reached.
     */
    public void init() throws ServletException
    {
        loadResourceConnectionFilter();
        loadResourceHeaderFilter();
        super.init();
    }

    /**
     * Names the request parameter that carries the target URL: "wsrp-url" unless the targetUrl
     * init parameter overrides it.
     */
    protected String getTargetUrlParam()
    {
        // See if targetUrl has been overridden in the web.xml
        return getInitParameter(TARGET_URL) != null ? getInitParameter(TARGET_URL) : WSRP_URL;
    }

    /**
     * The request is ignored; the decision rests on the URL alone.
     */
    protected boolean isUrlAllowed(String url, HttpServletRequest request)
    {
        // the filter reads the registry without a servlet context, so make sure it is loaded
        ProducerRegistry.getInstance(getServletContext());
        return resourceConnectionFilter.allowedURL(url);
    }

    protected int getConnectionEstablishmentTimeoutMSecs()
    {
        ProducerRegistry producerRegistry = ProducerRegistry.getInstance(getServletContext());
        return producerRegistry.getConnectionEstablishmentTimeout();
    }

    protected int getConnectionTimeoutMSecs()
    {
        ProducerRegistry producerRegistry = ProducerRegistry.getInstance(getServletContext());
        return producerRegistry.getConnectionTimeout();
    }

    /**
     * Uses getTargetUrlParam so that an overridden target parameter name is also skipped.
     * "wsrp-requiresRewrite" is read by needToRewriteResponse.
     */
    protected boolean skipParameter(String parameter)
    {
        String targetUrlParam = getTargetUrlParam();
        return parameter.equals(targetUrlParam) ||
                       parameter.equals("_windowLabel") ||
                       parameter.equals("wsrp-requiresRewrite");
    }

    protected ResourceHeaders getPassThroughHeaders(HttpServletRequest request,
                                                    ServletContext context,
                                                    String targetUrl)
    {
        // The context argument is not used; this servlet's own context is passed instead.
        return resourceHeaderFilter.getPassThroughHeaders(request, getServletContext(), targetUrl);
    }

    protected void sendPortletCookies(URL targetURL,
                                      HttpServletRequest request,
                                      HttpServletResponse response,
                                      HttpURLConnection connection,
                                      String windowLabel)
    {
        ProducerRegistry producerRegistry = ProducerRegistry.getInstance(getServletContext());
        sendPortletCookies(targetURL, request, response, connection, windowLabel, producerRegistry);
    }

    /**
     * Rewrites only when the flag is exactly "true" (case-sensitive), the content type is known,
     * and it matches a configured rewriting type. The registry is consulted only when the first
     * two hold.
     */
    protected boolean needToRewriteResponse(HttpServletRequest request,
                                            HttpServletResponse response,
                                            ContentType contentType) throws IOException
    {
        // figure out whether or not to rewrite response, using the value of the
        // requiresRewrite param specified in the wsrp-url
        boolean rewriteResource =
            "true".equals(request.getParameter("wsrp-requiresRewrite"));
        return rewriteResource && (contentType != null) &&
            shouldRewriteMimeType(contentType, getServletContext());
    }

    /**
     * The init parameter names a class with a public no-arg constructor that implements
     * ResourceConnectionFilter. The default is used when it is absent. Any failure, including a
     * failed cast, becomes UnavailableException.
     */
    private void loadResourceConnectionFilter() throws ServletException
    {
        String filterClassName = super.getInitParameter("resourceConnectionFilter");
        if (filterClassName == null)
        {
            filterClassName = DefaultResourceConnectionFilter.class.getName();
        }
        Class<?> filterClass = null;
        try
        {
            filterClass = Class.forName(filterClassName);
            resourceConnectionFilter =
                    (ResourceConnectionFilter) filterClass.newInstance();
        }
        catch (Throwable t)
        {
            UnavailableException ue = new UnavailableException(formatter.unableToInitializeResourceConnectionFilter(ServerAdapter.getWebAppName(getServletContext()),
                                                                                                                    filterClassName,
                                                                                                                    t));
            throw ue;
        }
    }

    /**
     * Same loading rules as the connection filter, using the resourceHeaderFilter init parameter
     * and DefaultResourceHeaderFilter as the default.
     */
    private void loadResourceHeaderFilter() throws ServletException
    {
        String filterClassName = super.getInitParameter("resourceHeaderFilter");
        if (debug.ON)
            debug.out("Loading ResourceHeaderFilter " + filterClassName);
        if (filterClassName == null)
        {
            filterClassName = DefaultResourceHeaderFilter.class.getName();
        }
        Class<?> filterClass = null;
        try
        {
            filterClass = Class.forName(filterClassName);
            resourceHeaderFilter = (ResourceHeaderFilter) filterClass.newInstance();
        }
        catch (Throwable t)
        {
            UnavailableException ue =
                new UnavailableException(
                    formatter.unableToInitializeResourceConnectionFilter(ServerAdapter.getWebAppName(getServletContext()),
                                                                         filterClassName,
                                                                         t));
            throw ue;
        }
    }

    /**
     * Write the rewritten response that was retrieved with GET or POST.
     *
     * @param is The input stream from the underlying URLConnection.
     * @param response The servlet response object.
     * @param windowLabel The window label (for wsrp_rewriting).
     * @param request  The servlet request object.
     * @param sos The output stream to the client.
     * @throws IOException if a serious error occurs.
     */
    protected void rewriteResponse(InputStream is,
                                   HttpServletResponse response,
                                   String windowLabel,
                                   HttpServletRequest request,
                                   ServletOutputStream sos) throws IOException
    {
        RewritingReader getRewriter =
            RewritingReaderFactory.getGetFormAndWsrpRewriter(is, getServletContext(), request, response, windowLabel);

        if (debug.ON)
            debug.out("Rewriting text/html resource");
        // The rewritten output is flushed but the stream is not closed here.
        getRewriter.writeToStream(sos);
        sos.flush();
    }

    /**
     * Checks whether the resource's content type matches one of the
     * registry's rewriting mime types.
     *
     * @param resourceType    Content type of the resource
     * @param servletContext  Servlet context
     * @return true if the content type matches a rewriting mime type
     * @throws IOException If a configured mime type cannot be parsed
     */
    private boolean shouldRewriteMimeType(ContentType resourceType,
                                          ServletContext servletContext) throws IOException
    {
        boolean match = false;

        List<String> mimeTypes =
            ProducerRegistry.getInstance(servletContext).getRewritingMimeTypes();
        for (String mimeType : mimeTypes)
        {
            try
            {
                ContentType contentType = new ContentType(mimeType);
                match = contentType.match(resourceType);
                if (match)
                {
                    if (debug.ON)
                        debug.out("Content type " + resourceType.toString() + " matched " + mimeType);
                    break;
                }
            }
            catch (ParseException pe)
            {
                // One unparseable configured type aborts the check, even if a later entry would
                // have matched.
                IOException ioe = new IOException(pe.getMessage());
                ioe.initCause(pe);
                throw ioe;
            }
        }
        return match;
    }

    /**
     * Utility to retrieve cookies from the producer, e.g., session cookies,
     * and set them in the response of this resource proxy servlet.
     *
     * @param targetURL   The producer URL.
     * @param request     The servlet request (from the portlet or client).
     * @param response     The servlet response (from the portlet or client).
     * @param connection The URL connection to the producer.
     * @param windowLabel The window label.
     */
    private static void sendPortletCookies(URL targetURL,
                                           HttpServletRequest request,
                                           HttpServletResponse response,
                                           HttpURLConnection connection,
                                           String windowLabel,
                                           ProducerRegistry producerRegistry)
    {
        // Cookies are blocked when the registry says BLOCK_ALL, or when the system property has
        // any value other than "false". In the property case, BLOCK_ALL is written back to the
        // registry, so later calls take the first test and the deprecation warning is not
        // repeated.
        boolean blockCookies = WsrpProducerRegistryDocument.WsrpProducerRegistry.ResourceCookies.BLOCK_ALL ==
                producerRegistry.getResourceCookies();
        if (!blockCookies)
        {
            //noinspection deprecation
            blockCookies = !System.getProperty("wlp.resource.proxy.servlet.block.response.headers",
                                               "false").equals("false");
            if (blockCookies)
            {
                ConsumerLogger.deprecatedBlockCookiesSystemProperty();
                producerRegistry.setResourceCookies(WsrpProducerRegistryDocument.WsrpProducerRegistry.ResourceCookies.BLOCK_ALL);
            }
        }
        String[] cookies =
                MarkupServicesFacade.getCookies(request, windowLabel, targetURL);
        String[] setCookies =
                MarkupServicesFacade.getSetCookies(request, windowLabel, targetURL);
        // Nothing is sent unless both arrays are non-empty. The loop runs over cookies and indexes
        // setCookies with the same i, treating the two as parallel. Blocking only drops the
        // Set-Cookie headers to the client; the Cookie header still goes to the producer.
        if (cookies.length > 0 && setCookies.length > 0)
        {
            StringBuilder cookiesBuf = new StringBuilder();
            for (int i = 0; i < cookies.length; i++)
            {
                cookiesBuf.append(cookies[i]);
                // Values are joined with "; ", so {"a=1", "b=2"} gives "a=1; b=2".
                if (i < cookies.length - 1)
                    cookiesBuf.append("; ");

                if (debug.ON)
                    debug.out((blockCookies ? "Blocked" : "Sending") + " Set-Cookie header: " + setCookies[i]);
                if (!blockCookies)
                    response.addHeader("Set-Cookie", setCookies[i]);
            }

            // the above API may combine our Cookie header with
            // previous Cookie headers, so check for any
            // prior Cookie header from the portlet or client, and
            // include it in the set of Cookie headers for the producer
            String headerCookies = connection.getRequestProperty("Cookie");
            if (headerCookies != null && !headerCookies.equals(""))
            {
                // An earlier Cookie value goes after the stored ones, for example "a=1; b=2; c=3".
                cookiesBuf.append("; " + headerCookies);
            }
            // setRequestProperty replaces any earlier Cookie value, which is why that value was
            // merged in above.
            connection.setRequestProperty("Cookie", cookiesBuf.toString());
        }
    }
}
