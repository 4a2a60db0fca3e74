/*
 * Renders the body of a proxy portlet by fetching markup from a remote WSRP producer and writing
 * it into the page, and serves the producer's resources on resource requests. preRender runs
 * checkCache first, which either flushes the render cache or loads cached bytes; it also snapshots
 * the configured cacheable flag into renderCacheableFromConsumer, which getCacheExpires and
 * cacheMarkupData read later. beginRender copies the ProxyPortlet's state into a
 * GetMarkupRequestContext, calls the markup service unless the portlet already holds a response
 * with markup, retries through the invalid-cookie or invalid-session handlers, caches the result
 * and hands it to writeMarkup. Every failure is passed to writeFault, which includes an error
 * page, renders an error feature, or prints exception text. renderResource builds a resource
 * request the same way, resets the servlet response and streams the returned bytes or string
 * straight to it.
 */
package com.bea.wsrp.consumer.controls;

import com.bea.netuix.i18n.NetUIxLogger;
import com.bea.netuix.l10n.NetUIxExceptionTextFormatter;
import com.bea.netuix.nf.IRenderCache;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControlException;
import com.bea.netuix.servlets.controls.application.Desktop;
import com.bea.netuix.servlets.controls.application.laf.ContentControlRenderer;
import com.bea.netuix.servlets.controls.application.laf.features.DirectFeature;
import com.bea.netuix.servlets.controls.application.laf.features.DiscHookFeature;
import com.bea.netuix.servlets.controls.portlet.ResourceRenderer;
import com.bea.netuix.servlets.controls.window.WindowCapabilities;
import com.bea.p13n.management.ApplicationHelper;
import com.bea.p13n.util.debug.Debug;
import com.bea.wsrp.config.ProducerInfo;
import com.bea.wsrp.consumer.i18n.ConsumerLogger;
import com.bea.wsrp.consumer.l10n.ConsumerExceptionTextFormatter;
import com.bea.wsrp.consumer.management.portlet.ProxyPortletManagerException;
import com.bea.wsrp.consumer.markup.GetMarkupRequestContext;
import com.bea.wsrp.consumer.markup.GetMarkupResponseContext;
import com.bea.wsrp.consumer.markup.GetResourceRequestContext;
import com.bea.wsrp.consumer.markup.GetResourceResponseContext;
import com.bea.wsrp.consumer.markup.GetResourceService;
import com.bea.wsrp.consumer.markup.MarkupServicesFacade;
import com.bea.wsrp.consumer.markup.RewritingReader;
import com.bea.wsrp.consumer.markup.RewritingReaderFactory;
import com.bea.wsrp.consumer.markup.UserContextSessionHelper;
import com.bea.wsrp.ext.holders.MarkupRequestState;
import com.bea.wsrp.faults.InvalidCookieException;
import com.bea.wsrp.faults.InvalidSessionException;
import com.bea.wsrp.faults.TransportException;
import com.bea.wsrp.model.IPortletContext;
import com.bea.wsrp.transport.soap.MessageException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.Arrays;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import weblogic.utils.net.SocketResetException;

/**
 * A model control that represents the content of a proxy portlet.
 */
public class ProxyPortletContent extends ProxyPortletChild implements ResourceRenderer {
    /**
     * The three-byte UTF-8 byte order mark; writeMarkup compares the first three bytes of UTF-8
     * markup against it and drops them when they match.
     */
    private static final byte[] UTF8_BOM = new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};

    private static final long serialVersionUID = 3258689901317600561L;

    private static final Debug debug = Debug.getInstance(com.bea.wsrp.consumer.controls.ProxyPortletContent.class);

    /**
     * Supplies the localized message for the IOException that writeFault throws when the
     * connection was reset.
     */
    protected static final NetUIxExceptionTextFormatter formatter = new NetUIxExceptionTextFormatter();

    /**
     * Optional error page path; when non-null, writeFault resolves and includes it instead of
     * rendering the built-in error feature.
     */
    private String errorUri;

    /**
     * Cache lifetime in seconds, 600 until cacheMarkupData replaces it with the producer's expires
     * value; getCacheExpires returns it only when the consumer's own configuration did not mark
     * the content cacheable.
     */
    private int cacheExpires = 600;

    /**
     * Snapshot of _renderCacheable taken in checkCache before a cache hit forces that flag to
     * true, so it keeps the configured value and decides whether the producer's expires or the
     * superclass value governs caching.
     */
    private boolean renderCacheableFromConsumer;

    /**
     * Instantiates a new instance of ProxyPortletContent. Uses the
     * ContentControlRenderer.
     */
    public ProxyPortletContent() {
        // The renderer lays out the surrounding content; the producer markup itself is written
        // from beginRender.
        setRenderer(ContentControlRenderer.INSTANCE);
    }

    /**
     * The error page path is used as given here and is resolved through the localization resource
     * manager only when a fault is written.
     */
    public void setErrorUri(String errorUri) {
        this.errorUri = errorUri;
    }

    public String getErrorUri() {
        return errorUri;
    }

    @Override
    public void preRender() {
        // The superclass pre-render runs before the cache check and feature hooks are added.
        super.preRender();

        // Check to see if the proxy portlet has indicated that we need to
        // invalidate all cache entries for the proxy portlet. We'll check it
        // here first so that the cache is flushed if needed prior to a render
        // attempt for the proxy portlet.
        checkCache();

        // The desktop may be null, so disc features are hooked only when one exists and reports
        // disc enabled.
        Desktop desktop = getProxyPortlet().getDesktop();

        // Hook script and disc features if disc is enabled
        if (desktop != null && desktop.isDiscEnabled()) {
            // The disc hook and its script feature are both added so the script that goes with the
            // hook is rendered as well.
            DiscHookFeature discHookFeature = new DiscHookFeature();
            addHookedFeature(discHookFeature);
            addHookedFeature(discHookFeature.getScriptFeature());
        }
    }

    /**
     * Syncs this control with the render cache before rendering: an invalidation request from the
     * proxy portlet flushes the cache, otherwise any cached bytes are loaded so the renderer uses
     * them instead of calling the producer.
     */
    private void checkCache() {
        // Grab this so we can use it to store the initial (config) value
        renderCacheableFromConsumer = this._renderCacheable;

        // Flushing also clears _isCached, so this render goes to the producer even if the control
        // had been marked as cached.
        if (getProxyPortlet().isInvalidateCache()) {
            if (debug.ON) {
                debug.out("Flushing cache before preRender");
            }

            UIContext jspContext = getContext();
            IRenderCache cache = jspContext.getRenderCache();
            cache.flush(this);
            // Each use of the render cache in this class is followed by release.
            cache.release();
            this._isCached = false;
        } else {
            // If there is data in the cache then set the cached data to be
            // used to render the content
            UIContext jspContext = getContext();
            IRenderCache cache = jspContext.getRenderCache();
            // A hit sets _renderCacheable to true after the snapshot above, so getCacheExpires
            // still reflects the configured value rather than this forced one.
            byte cachedData[] = (byte[]) (byte[]) cache.getCachedContent(this);
            cache.release();

            if (cachedData != null) {
                this._isCached = true;
                this._cachedRenderData = cachedData;
                this._renderCacheable = true;
            }
        }
    }

    /**
     * Returns a cache key based on the local portlet instance.
     *
     * @return the cache key of the proxy portlet
     */
    @Override
    public String getUniqueKey() {
        // The cache key comes from the proxy portlet rather than from this control.
        return getProxyPortlet().getCacheKey();
    }

    /**
     * Returns the cache expires value taken from the producer's markup response
     * if the content is not render-cacheable at the consumer.
     *
     * @return the number of seconds to cache the content
     */
    @Override
    public int getCacheExpires() {
        // Example: consumer not configured cacheable and producer expires 120 gives 120; with no
        // producer response cached yet it gives the default 600; configured cacheable gives the
        // superclass value.
        if (!renderCacheableFromConsumer) {
            return cacheExpires;
        } else {
            return super.getCacheExpires();
        }
    }

    /**
     * Caches the producer's markup using the value from the producer's cache-expires.
     *
     * @param requestContext the markup request
     * @param responseContext the markup response whose data is cached
     */
    protected void cacheMarkupData(GetMarkupRequestContext requestContext, GetMarkupResponseContext responseContext) {
        // If the Producer has indicated that the content is cacheable then cache it
        if (!renderCacheableFromConsumer && (responseContext.getExpires() > 0 || responseContext.getExpires() == -1)) {
            // Reached only when the consumer config did not mark the content cacheable and the
            // producer's expires is positive or -1; -1 is stored as-is and becomes the cache
            // lifetime, while 0 skips caching altogether.
            cacheExpires = responseContext.getExpires();

            // Collects either the URL-rewritten markup or the raw markup bytes, which become both
            // the cache entry and the replacement markup stream.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            BufferedInputStream bufferedInputStream = null;

            try {
                // With rewriting on, the rewritten output goes into the buffer; an IOException is
                // logged and the method still caches whatever bytes had reached the buffer.
                if (responseContext.isRequiresUrlRewritingOn()) {
                    String windowLabel = getProxyPortlet().getLabel();
                    try {
                        MarkupServicesFacade.rewriteUrls(requestContext, responseContext, byteArrayOutputStream,
                                windowLabel);
                    } catch (IOException e) {
                        if (debug.ON) {
                            debug.out(e);
                        }

                        String webAppName = ApplicationHelper.getWebAppName(requestContext.getServletContext());

                        ConsumerLogger.consumerUrlRewriteFailed(webAppName, getProxyPortlet().getInstanceLabel(), e);
                    }
                } else {
                    // The producer stream is copied one byte at a time through the buffered
                    // wrapper until read returns -1.
                    InputStream inputStream = responseContext.getMarkupData();
                    if (inputStream != null) {
                        bufferedInputStream = new BufferedInputStream(inputStream);

                        int b = bufferedInputStream.read();
                        while (b != -1) {
                            byteArrayOutputStream.write(b);
                            b = bufferedInputStream.read();
                        }
                    } else {
                        // Nothing to cache
                        return;
                    }
                }

                // At this point the producer stream has been fully read, so these bytes are the
                // only remaining copy of the markup.
                byte[] data = byteArrayOutputStream.toByteArray();

                // Cache the data
                this.getContext().getRenderCache().setCachedContent(this, data, this.getCacheExpires(), 0);
                // The lifetime comes from getCacheExpires, which now returns the producer value
                // stored at the start of this method.
                this.getContext().getRenderCache().release();

                // The stream has been consumed, so set the markup again from the cached bytes
                responseContext.setMarkupData(new ByteArrayInputStream(data));
            } catch (IOException e) {
                if (debug.ON) {
                    debug.out(e);
                }

                String webAppName = ApplicationHelper.getWebAppName(requestContext.getServletContext());

                // A read failure is logged with the web application name and portlet instance
                // label; nothing is cached and the markup stream is left as it was.
                ConsumerLogger.errorReadingMarkupContent(webAppName, this.getProxyPortlet().getInstanceLabel(), e);
            } finally {
                // Streams are closed only when the plain-copy branch opened the buffered input;
                // the rewriting branch opens no input stream here.
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                        byteArrayOutputStream.close();
                    } catch (IOException e) {
                        if (debug.ON) {
                            debug.out(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Begins retrieving content from the Producer and writing it to the writer
     *
     * @param writer the writer that will output the content
     * @return false to signify that the renderContents() method should not
     * be called.
     */
    @Override
    public boolean beginRender(Writer writer) throws IOException, UIControlException {
        // Checks run in a fixed order: a deleted window renders nothing, a stored failure is
        // written even when the window is minimized, and only then does a minimized window render
        // nothing.
        ProxyPortlet proxyPortlet = getProxyPortlet();
        if (proxyPortlet.getWindowState().getName().equals(WindowCapabilities.DELETE.getName())) {
            return false;
        }

        ProducerInfo producerInfo = proxyPortlet.getProducerInfo();

        if (proxyPortlet.getFailure() != null) {
            writeFault(proxyPortlet.getFailure(), writer);
            return false;
        }

        if (proxyPortlet.getWindowState().getName().equals(WindowCapabilities.MINIMIZED.getName())) {
            return false;
        }

        try {
            // Every request field is copied from the proxy portlet's current state so the producer
            // sees the same handle, mode, window state, session and navigational state that the
            // portal shows.
            GetMarkupRequestContext requestContext =
                new GetMarkupRequestContext(getHttpServletRequest(), getHttpServletResponse(), getServletContext());
            IPortletContext portletContext = requestContext.getPortletContext();
            portletContext.setPortletHandle(proxyPortlet.getPortletHandle());
            portletContext.setPortletState(proxyPortlet.getPortletState());
            requestContext.setPortletInstanceLabel(proxyPortlet.getInstanceLabel());
            requestContext.setWindowState(proxyPortlet.getWindowState().getName());
            requestContext.setMode(proxyPortlet.getWindowMode().getName());
            requestContext.setSessionID(proxyPortlet.getConsumerSessionId());
            requestContext.setNavigationalState(proxyPortlet.getNavigationalState());
            requestContext.setPublicNavigationalState(proxyPortlet.getPublicNavigationalState());
            requestContext.setUrlTemplateProcessingOn(proxyPortlet.isDoesUrlTemplateProcessing());
            requestContext.setUserContextStoredInSession(proxyPortlet.isUserContextStoredInSession());
            requestContext.setProducerInfo(producerInfo);
            requestContext.setConnectionEstablishmentTimeoutMSecs(proxyPortlet.getConnectionEstablishmentTimeoutMSecs());
            requestContext.setConnectionTimeoutMSecs(proxyPortlet.getConnectionTimeoutMSecs());
            requestContext.setGroupId(proxyPortlet.getGroupId());
            requestContext.setRequiredUserPropertiesControlData(proxyPortlet.getRequiredUserProperties());
            requestContext.setUserAgent(proxyPortlet.getHttpServletRequest().getHeader("User-Agent"));
            requestContext.setRequestVerb(proxyPortlet.getHttpServletRequest().getMethod());
            requestContext.setReturnContentToCaller(proxyPortlet.isReturnContentToCaller());
            // A response already held by the proxy portlet is reused only if it still carries
            // markup data; otherwise the producer is called now.
            GetMarkupResponseContext responseContext = proxyPortlet.getResponseContext();

            if (responseContext == null || responseContext.getMarkupData() == null) {
                // URL templates are attached only when the proxy portlet says they should be sent.
                if (proxyPortlet.shouldSendTemplates()) {
                    requestContext.setTemplates(getProxyPortlet().getUrlTemplates());
                }
                // Markup request state is passed through from the servlet request attribute under
                // MarkupRequestState.KEY.
                requestContext.setMarkupRequestState(getHttpServletRequest().getAttribute(MarkupRequestState.KEY));

                try {
                    // invokeGetMarkup also records any new session id; only this first-attempt
                    // response is passed to cacheMarkupData, so responses from the retry handlers
                    // below are never cached.
                    responseContext = invokeGetMarkup(requestContext);

                    // Cache the content if possible
                    cacheMarkupData(requestContext, responseContext);
                } catch (InvalidCookieException ice) {
                    if (debug.ON) {
                        if (debug.ON) {
                            debug.out(ice);
                        }
                    }

                    // Cookie failure: all portlets of this producer are marked dirty and the
                    // request is resent, falling back to the session handler if that retry reports
                    // an invalid session.
                    responseContext = handleInvalidCookie(requestContext);
                } catch (InvalidSessionException ise) {
                    if (debug.ON) {
                        if (debug.ON) {
                            debug.out(ise);
                        }
                    }

                    // Session failure: the stored session id is dropped and the request is resent
                    // without one.
                    responseContext = handleInvalidSession(requestContext);
                }
            }

            // Update the title of the current proxy  portlet if using a dynamic title
            if (proxyPortlet.getTitlebar() != null) {
                // Length is checked before trimming, so a title of only spaces is set as an empty
                // string; " News " becomes "News".
                String preferredTitle = responseContext.getPreferredTitle();
                if (preferredTitle != null && preferredTitle.length() > 0) {
                    proxyPortlet.setTitle(preferredTitle.trim());
                    proxyPortlet.setUsingDynamicTitle(true);
                }
            }

            String windowLabel = getProxyPortlet().getLabel();
            // Any exception from here or above, including errors, is caught below and rendered as
            // a fault instead of markup.
            writeMarkup(requestContext, responseContext, writer, windowLabel);
        } catch (Throwable e) {
            // writeFault itself throws an IOException for a reset connection, which then leaves
            // beginRender.
            writeFault(e, writer);
            return false;
        }

        // Flush the writer and the response buffer
        writer.flush();
        // Flushing the writer before the response buffer sends the portlet's markup and any
        // earlier page output to the client now; beginRender always returns false, so
        // renderContents never runs.
        this.getHttpServletResponse().flushBuffer();

        return false;
    }

    /**
     * Retries a markup request after the producer rejected the cookie; the session is fetched with
     * getSession(false), so no new HTTP session is created just for the dirty marking.
     */
    private GetMarkupResponseContext handleInvalidCookie(GetMarkupRequestContext requestContext)
        throws MessageException, IOException {
        boolean sendTemplates = getProxyPortlet().isDoesUrlTemplateProcessing();

        // Detected that the cookie is invalid.
        // 1. Mark other markup cache content as dirty
        // 2. Resend the markup request
        UserContextSessionHelper
            .markAllPortletsDirty(requestContext.getHttpServletRequest().getSession(false), requestContext
                .getProducerInfo().getProducerHandle());
        // Templates are added only if the first attempt did not already set them and the portlet
        // processes URL templates.
        if (requestContext.getTemplates() == null && sendTemplates) {
            requestContext.setTemplates(getProxyPortlet().getUrlTemplates());
        }

        // Resend the markup
        GetMarkupResponseContext responseContext;
        try {
            responseContext = MarkupServicesFacade.handleInvalidCookie(requestContext);

            // A session id in the retried response replaces the stored one so later requests use
            // it.
            if (responseContext.getSessionID() != null) {
                getProxyPortlet().setConsumerSessionId(responseContext.getSessionID());
            }
        } catch (InvalidSessionException ise) {
            if (debug.ON) {
                if (debug.ON) {
                    debug.out(ise);
                }
            }

            // An invalid session on the retry falls through to the session handler, so one render
            // can resend the request twice.
            responseContext = handleInvalidSession(requestContext);
        }

        return responseContext;
    }

    /**
     * Retries after the producer rejected the session: the stored id is cleared on the portlet and
     * on the request before resending, so the producer must start a new session.
     */
    private GetMarkupResponseContext handleInvalidSession(GetMarkupRequestContext requestContext)
        throws MessageException, IOException {
        ProxyPortlet proxyPortlet = getProxyPortlet();

        // Detected that the session is invalid.
        // 1. Mark other markup cache content as dirty
        // 2. Resend the markup request with no sessionId
        proxyPortlet.setConsumerSessionId(null);

        boolean sendTemplates = proxyPortlet.isDoesUrlTemplateProcessing();

        if (requestContext.getTemplates() == null && sendTemplates) {
            requestContext.setTemplates(getProxyPortlet().getUrlTemplates());
        }

        UserContextSessionHelper
            .markAllPortletsDirty(requestContext.getHttpServletRequest().getSession(false), requestContext
                .getProducerInfo().getProducerHandle());

        // Resend the markup
        requestContext.setSessionID(null);
        // Unlike the cookie handler, a second failure here is not caught and propagates to
        // beginRender's fault handling.
        GetMarkupResponseContext responseContext = MarkupServicesFacade.handleInvalidSession(requestContext);

        // The new session id, when present, is stored for later requests.
        if (responseContext.getSessionID() != null) {
            getProxyPortlet().setConsumerSessionId(responseContext.getSessionID());
        }

        return responseContext;
    }

    /**
     * Writes producer markup with this priority: nothing for a "stream" reference, rewritten URLs
     * when required, a markup string, markup bytes with charset handling, and finally a logged "no
     * markup" message written into the page.
     */
    private void writeMarkup(GetMarkupRequestContext requestContext,
                             GetMarkupResponseContext context, Writer writer,
                             String windowLabel) throws IOException {
        // A missing markup reference id is treated as "inline", so only an explicit "stream"
        // suppresses output.
        String markupRefId = "inline";
        if (context.getMarkupRefId() != null) {
            markupRefId = context.getMarkupRefId();
        }

        if (markupRefId.equals("stream")) {
            return;
        }

        // Rewriting writes through the character writer regardless of the markup charset.
        boolean requiresUrlRewriting = context.isRequiresUrlRewritingOn();
        if (requiresUrlRewriting) {
            MarkupServicesFacade
                .rewriteUrls(requestContext, context, writer, windowLabel);
        } else {
            // A markup string takes precedence over the byte stream when both are present.
            String markupString = context.getMarkupString();
            if (markupString != null) {
                writer.write(markupString);
            } else if (context.getMarkupData() != null) {
                InputStream inputStream = context.getMarkupData();
                String markupCharset = context.getMarkupCharacterSet();
                String responseCharset =
                    context.getHttpServletResponse().getCharacterEncoding();
                boolean sameCs;
                // With no markup charset, the response charset is assumed, its canonical name is
                // used, and a warning is logged with the portlet handle.
                if (markupCharset == null) {
                    // log the case if there is no markup character set - WARNING !!
                    sameCs = true;
                    markupCharset = Charset.forName(responseCharset).name();
                    ConsumerLogger.nullMarkupCharset(getProxyPortlet().getPortletHandle(), responseCharset);
                } else {
                    // The quick case-insensitive name check is refined below, because differently
                    // spelled aliases name the same charset.
                    sameCs = markupCharset.equalsIgnoreCase(responseCharset);
                }
                // ensure the charset name is proper
                if (sameCs) {
                    // use the real name, since could be different.
                    // e.g. "utf8" -> "UTF-8"
                    Charset markupCs = Charset.forName(markupCharset);
                    // Canonicalizing makes the "UTF-8" comparison below match spellings such as
                    // "utf8".
                    markupCharset = markupCs.name();
                } else {
                    // locale-independent check to see if they are the
                    // same
                    Charset responseCs = Charset.forName(responseCharset);
                    Charset markupCs = Charset.forName(markupCharset);
                    // Example: "utf8" against "UTF-8" fails the name check but both resolve to the
                    // same Charset, so sameCs becomes true; markupCharset keeps the producer's
                    // spelling here, so the BOM check below matches only the exact name "UTF-8".
                    sameCs = responseCs.equals(markupCs);
                }

                // Differing charsets are decoded into characters and re-encoded by the writer;
                // UTF-16 and UTF-32 markup also always takes this path even when the charsets
                // match.
                if (!sameCs ||
                    markupCharset.startsWith("UTF-16") ||
                    markupCharset.startsWith("UTF-32")) {
                    /* use a Reader to decode the markup with its own
                     * charset and write it through the writer
                     */
                    Reader reader =
                        new BufferedReader(new InputStreamReader(
                                inputStream, markupCharset));
                    readAndWrite(reader, writer);
                } else {
                    // both markup and response charset are the
                    // same
                    // and we can write directly to output stream
                    OutputStream outputStream =
                        requestContext.getHttpServletResponse().getOutputStream();

                    if ("UTF-8".equals(markupCharset)) {
                        // strip off the UTF-8 BOM
                        byte[] bomBits = new byte[3];
                        // Reads up to three leading bytes; they are dropped only when exactly
                        // three were read and equal the BOM, otherwise they are written back
                        // first. Example: "<p>" is written back, a two-byte body is written back,
                        // an empty stream (-1) writes nothing.
                        int numRead = inputStream.read(bomBits);
                        if (numRead > 0 && (numRead < 3 ||
                            !Arrays.equals(UTF8_BOM, bomBits))) {
                            // not UTF-8 BOM
                            outputStream.write(bomBits, 0, numRead);
                        }
                    }
                    // The rest of the stream is copied after the possibly-dropped prefix.
                    readAndWrite(inputStream, outputStream);
                }
            } else {
                // With no markup at all, the logged message text itself is written into the
                // portlet area.
                String markup = ConsumerLogger.logNoMarkupReceivedLoggable(
                    requestContext.getProducerInfo().getProducerHandle(),
                    requestContext.getPortletContext().getPortletHandle()).getMessage();
                writer.write(markup);
            }
        }
    }

    /**
     * Copies characters one at a time until the reader returns -1; neither side is closed or
     * flushed here.
     */
    private static void readAndWrite(Reader in, Writer out) throws IOException {
        int c;
        for (c = in.read(); -1 != c; c = in.read()) {
            out.write(c);
        }
    }

    /**
     * Byte version of the copy; the caller owns and closes both streams.
     */
    private static void readAndWrite(InputStream in, OutputStream out)
        throws IOException {
        int c;
        for (c = in.read(); -1 != c; c = in.read()) {
            out.write(c);
        }
    }

    /**
     * Turns a failure into page output. A reset connection is rethrown as a new IOException; with
     * an error URI the page is included with the cause, message and a null source URI as request
     * attributes; otherwise the "proxyportleterror" feature renders, and if it fails, plain
     * exception text is written.
     */
    private void writeFault(Throwable t, Writer writer)
        throws IOException {
        if (debug.ON) {
            debug.out("A write fault occurred: " + t.getMessage() + "\n", t);
        }


        // propagate socket-level exceptions (e.g. "Connection reset by peer")
        if (t instanceof IOException &&
            SocketResetException.isResetException((IOException) t)) {
            if (debug.ON) {
                debug.out("SocketReset Exception");
            }
            // The original exception is not kept as the cause; only the localized message is
            // carried up.
            throw new IOException(formatter.connectionResetByPeer());
        }

        String path = getErrorUri();
        if (path != null) {
            if (debug.ON) {
                debug.out("Loading error page from URI: " + path);
            }
            // The configured path is resolved for the current request's locale before dispatching.
            path = getContext().getL10nResourceManager().resolve(path, getHttpServletRequest());
            if (debug.ON) {
                debug.out("URI resolved to path: " + path);
            }

            RequestDispatcher requestDispatcher = getHttpServletRequest().getRequestDispatcher(path);
            if (requestDispatcher != null) {
                try {
                    getHttpServletRequest().setAttribute("portlet.error.cause", t);
                    getHttpServletRequest().setAttribute("portlet.error.message", t.getMessage());
                    getHttpServletRequest().setAttribute("portlet.error.source.uri", null);
                    if (debug.ON) {
                        debug.out("Attempting to load ProxyPortletContent error jsp");
                    }
                    // Included output goes to the servlet response, not to the writer passed in.
                    requestDispatcher.include(getHttpServletRequest(), getHttpServletResponse());
                    if (debug.ON) {
                        debug.here();
                    }
                } catch (Throwable tt) {
                    if (debug.ON) {
                        debug.out("Could not include error jsp, message logged...");
                        debug.out("Error was: " + tt.getMessage() + "\n", tt);
                        // The task exception is logged only with debug on; the 500 log below runs
                        // regardless.
                        NetUIxLogger.logTaskException("raiseThrowable", getClass().getName(), t);
                    }
                    NetUIxLogger.contentUri500(path);
                    if (t != null) {
                        // The original failure's stack trace is printed to the servlet response
                        // writer, not to the writer passed in.
                        t.printStackTrace(getHttpServletResponse().getWriter());
                    }
                }
            } else {
                if (debug.ON) {
                    debug.here();
                }
                // A missing dispatcher only logs a 404; nothing is written to the page.
                NetUIxLogger.contentUri404(path);
            }
        } else {
            DirectFeature feature = new DirectFeature("proxyportleterror");
            feature.addVariable("portlet.error.cause", t);
            feature.addVariable("portlet.error.message", t.getMessage());
            feature.addVariable("portlet.error.source.uri", null);
            // The feature receives the same three variables as the error page's request
            // attributes.
            boolean success = feature.render(this);
            if (!success) {
                // Fallback text: a transport fault with a fault code gives a formatted message,
                // the fault string and the detail trace; without a code, the cause's stack trace
                // or else the exception's own.
                if (t instanceof TransportException) {
                    TransportException transportException = (TransportException) t;
                    if (transportException.getFaultCode() != null) {
                        if (debug.ON) {
                            debug.out("Caused by fault:");
                            debug.out(transportException.getFaultString());
                            debug.out(transportException.getDetailStackTrace());
                        }
                        // format the fault code for use in the fault message
                        String faultMessage =
                            ConsumerExceptionTextFormatter.getInstance()
                                .transportFault(transportException.getFaultCode().toString());
                        writer.write(faultMessage);
                        if (transportException.getFaultString() != null) {
                            writer.write("<br>");
                            writer.write(transportException.getFaultString());
                        }
                        if (transportException.getDetailStackTrace() != null) {
                            writer.write("<br>");

                            String detailStackTrace = transportException.getDetailStackTrace();

                            //  HTML-ize newline chars in the stack trace
                            detailStackTrace = detailStackTrace.replace("\n", "<br>");

                            writer.write(detailStackTrace);
                        }
                    } else if (transportException.getCause() != null) {
                        Throwable cause = transportException.getCause();
                        StringWriter sw = new StringWriter();
                        cause.printStackTrace(new PrintWriter(sw));
                        writer.write(sw.getBuffer().toString());
                    } else {
                        StringWriter sw = new StringWriter();
                        transportException.printStackTrace(new PrintWriter(sw));
                        writer.write(sw.getBuffer().toString());
                    }
                } else {
                    StringWriter sw = new StringWriter();
                    t.printStackTrace(new PrintWriter(sw));
                    writer.write(sw.getBuffer().toString());
                }
            }
        }
        // Reached on every path except the socket reset, so whatever was written appears before
        // rendering continues.
        writer.flush();
    }

    /**
     * Calls the markup service and stores any session id the producer returns on the proxy portlet
     * for later requests.
     */
    private GetMarkupResponseContext invokeGetMarkup(GetMarkupRequestContext context)
        throws IOException, MessageException {
        GetMarkupResponseContext responseContext = MarkupServicesFacade.invoke(context);

        if (responseContext.getSessionID() != null) {
            getProxyPortlet().setConsumerSessionId(responseContext.getSessionID());
        }

        return responseContext;
    }

    /**
     * Servlet request, response and context all come from the current UI context.
     */
    private HttpServletRequest getHttpServletRequest() {
        return getContext().getServletRequest();
    }

    private HttpServletResponse getHttpServletResponse() {
        return getContext().getServletResponse();
    }

    private ServletContext getServletContext() {
        return getContext().getServletContext();
    }

    /**
     * Serves a producer resource as the whole HTTP response. The request mirrors beginRender's but
     * also passes the portlet state change and the reserved parameters; the reply's session id and
     * portlet context are applied to the proxy portlet before anything is written.
     */
    public boolean renderResource()
        throws IOException, UIControlException {

        UIContext context = this.getContext();
        HttpServletResponse servletResponse = context.getServletResponse();
        ServletContext servletContext = context.getServletContext();
        HttpServletRequest servletRequest = context.getServletRequest();

        try {
            GetResourceRequestContext request =
                new GetResourceRequestContext(servletRequest, servletResponse, servletContext,
                                              ProxyPortlet.reservedParams);
            ProxyPortlet proxyPortlet = getProxyPortlet();
            ProducerInfo producerInfo = proxyPortlet.getProducerInfo();

            request.setPortletStateChange(proxyPortlet.getPortletStateChange());
            IPortletContext portletContext = request.getPortletContext();
            portletContext.setPortletHandle(proxyPortlet.getPortletHandle());
            portletContext.setPortletState(proxyPortlet.getPortletState());
            String instanceLabel = proxyPortlet.getInstanceLabel();
            request.setPortletInstanceLabel(instanceLabel);
            request.setSessionID(proxyPortlet.getConsumerSessionId());
            request.setWindowState(proxyPortlet.getWindowState().getName());
            request.setMode(proxyPortlet.getWindowMode().getName());
            request.setNavigationalState(proxyPortlet.getNavigationalState());
            request.setPublicNavigationalState(proxyPortlet.getPublicNavigationalState());
            request.setUrlTemplateProcessingOn(proxyPortlet.isDoesUrlTemplateProcessing());
            request.setUserContextStoredInSession(proxyPortlet.isUserContextStoredInSession());
            request.setProducerInfo(producerInfo);
            request.setConnectionEstablishmentTimeoutMSecs(proxyPortlet.getConnectionEstablishmentTimeoutMSecs());
            request.setConnectionTimeoutMSecs(proxyPortlet.getConnectionTimeoutMSecs());
            request.setGroupId(proxyPortlet.getGroupId());
            request.setRequiredUserPropertiesControlData(proxyPortlet.getRequiredUserProperties());
            request.setUserAgent(servletRequest.getHeader("User-Agent"));
            request.setRequestVerb(servletRequest.getMethod());

            if (proxyPortlet.shouldSendTemplates()) {
                request.setTemplates(getProxyPortlet().getUrlTemplates());
            }

            GetResourceService getResourceService = GetResourceService.getInstance();

            GetResourceResponseContext response = getResourceService.invoke(request);
            String sessionID = response.getSessionID();
            if (sessionID != null) {
                getProxyPortlet().setConsumerSessionId(sessionID);
            }
            // The old and new portlet contexts are handed to the proxy portlet so it can pick up
            // state the producer changed.
            proxyPortlet.processNewPortletContext(
                request.getPortletContext(), response.getPortletContext());

            // Resetting clears anything already buffered, so the response holds only the resource
            // with the producer's MIME type.
            servletResponse.reset();
            servletResponse.setContentType(response.getMimeType());
            byte[] binary = response.getMarkupBinary();
            boolean requiresRewriting =
                response.getResourceResponse().getMimeResponse().isRequiresRewriting();
            if (binary != null) {
                ServletOutputStream outputStream = servletResponse.getOutputStream();

                // Rewritten binaries go through a reader built with the markup charset and
                // instance label; the content length is left unset because rewriting can change
                // the size.
                if (requiresRewriting) {
                    ByteArrayInputStream bais = new ByteArrayInputStream(binary);
                    RewritingReader rewriter =
                        RewritingReaderFactory.getGetFormAndWsrpRewriter(bais,
                                                                         response.getMarkupCharacterSet(), servletContext,
                                                                         servletRequest, servletResponse, instanceLabel);
                    rewriter.writeToStream(outputStream);
                } else {
                    // Unrewritten bytes are sent as-is, so their exact length is known and set
                    // before writing.
                    servletResponse.setContentLength(binary.length);

                    for (byte aBinary : binary) {
                        outputStream.write(aBinary);
                    }
                }
            } else {
                String markupString = response.getMarkupString();

                if (markupString != null) {
                    // The encoding is set before getWriter is called, since the servlet API
                    // ignores it once the writer exists.
                    servletResponse.setCharacterEncoding(response.getMarkupCharacterSet());

                    RewritingReader rewriter;
                    if (requiresRewriting) {
                        rewriter =
                            RewritingReaderFactory.getGetFormAndWsrpRewriter(markupString, servletContext,
                                                                             servletRequest, servletResponse, instanceLabel);
                    } else {
                        // Without WSRP rewriting, the string still passes through the form
                        // rewriter.
                        rewriter = RewritingReaderFactory.getGetFormRewriter(markupString);
                    }

                    // When neither binary nor string markup is present, only the content type is
                    // sent, with an empty body.
                    rewriter.writeToWriter(servletResponse.getWriter());
                }
            }


        }
        catch (SocketException se) {
            // SocketException is an IOException, so it must be caught first; it is rethrown
            // unchanged instead of being written as a fault.
            throw se;
        }
        catch (IOException ioe) {
            // Other I/O, message and manager failures are written through writeFault into the
            // resource response.
            writeFault(ioe, servletResponse.getWriter());
        }
        catch (MessageException me) {
            writeFault(me, servletResponse.getWriter());
        }
        catch (ProxyPortletManagerException ppme) {
            writeFault(ppme, servletResponse.getWriter());
        }
        // Returns false on every path that does not throw.
        return false; // no further rendering after renderResource() is called
    }

    /**
     * Allows the resource only when the request's _windowLabel parameter equals this portlet's
     * label; a missing parameter is null and fails the comparison.
     */
    public boolean isRenderResourceRequestSupported() {
        // Allow only if this is the current portlet.
        return getProxyPortlet().getLabel().equals(getContext().getServletRequest().getParameter("_windowLabel"));
    }
}
