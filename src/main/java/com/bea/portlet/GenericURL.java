package com.bea.portlet;

import com.bea.netuix.laf.PortalLookAndFeel;
import com.bea.netuix.laf.RenderFormat;
import com.bea.netuix.logging.INetUIxExceptionTextFormatter;
import com.bea.netuix.logging.INetUIxLogger;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.servlets.controls.application.DesktopPresentationContext;
import com.bea.netuix.servlets.controls.application.backing.DesktopBackingContext;
import com.bea.netuix.servlets.controls.page.BookBackingContext;
import com.bea.netuix.servlets.controls.page.BookPresentationContext;
import com.bea.netuix.servlets.manager.AppContext;
import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.netuix.servlets.util.DomainPortInfo;
import com.bea.netuix.util.FrameworkContext;
import com.bea.netuix.util.URLEncoder;
import com.bea.p13n.util.debug.Debug;
import com.bea.portlet.compression.IUrlCompression;
import com.bea.portlet.compression.UrlCompressionException;
import com.bea.portlet.compression.UrlCompressionFactory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.beehive.netui.core.urltemplates.URLTemplate;
import org.apache.beehive.netui.pageflow.scoping.ScopedRequest;
import org.apache.beehive.netui.pageflow.scoping.ScopedServletUtils;

/**
 * A GenericURL is a wrapper around a URL that simplifies the construction of URLs.
 */
public class GenericURL implements Cloneable {
    //==========================================================================
    private static final Debug debug                            =
        Debug.getInstance(GenericURL.class);
    private static final INetUIxExceptionTextFormatter formatter =
        NetUIxExceptionTextFormatterFactory.getFormatter();
    protected static final INetUIxLogger logger = NetUIxLoggerFactory.getLogger();

    //--------------------------------------------------------------------------
    public static final String LOADSTATE_PARAM = "_nfls";
    public static final String POSTBACK_PARAM = "_nfpb";
    public static final String COMMUNITY_DESKTOP = "_nfcd";
    public static final String TREE_OPTIMIZATION_PARAM = "_nfto";
    public static final String WINDOW_LABEL_PARAM =
        "_windowLabel";
    public static final String STATE_PARAM = "_state";
    public static final String MODE_PARAM = "_mode";
    public static final String PAGE_LABEL_PARAM = "_pageLabel";
    public static final String EVENT_NAME_PARAM = "_eventName";
    public static final String CONTROL_STATE_PARAM = "__controlState";
    public static final String PORTLET_SUB_INSTANCE_ID = "_nfpsid";
    public static final String COMMUNITY_ADMIN_FLAG_PARAM = "_nfcaf";

    //==========================================================================
    // Template tokens
    public final static String SCHEME     = "url:scheme";
    private final static String _SCHEME   = "{url:scheme}";
    public final static String DOMAIN     = "url:domain";
    private final static String _DOMAIN   = "{url:domain}";
    public final static String PORT       = "url:port";
    private final static String _PORT     = "{url:port}";
    public final static String SECURE_PORT = "url:securePort";
    private final static String _SECURE_PORT = "{url:securePort}";
    public final static String PREFIX     = "url:prefix";
    private final static String _PREFIX   = "{url:prefix}";
    public final static String PATH       = "url:path";
    private final static String _PATH     = "{url:path}";
    public final static String QUERY_STRING = "url:queryString";
    private final static String _QUERY_STRING = "{url:queryString}";
    public final static String CURRENT_PAGE = "url:currentPage";
    private final static String _CURRENT_PAGE = "{url:currentPage}";
    public final static String URL_COMPRESSION = "url:compression";
    private final static String _URL_COMPRESSION = "{url:compression}";

    //==========================================================================
    protected final static String[] KNOWN_TOKENS = {
        _SCHEME,
        _DOMAIN,
        _PORT,
        _SECURE_PORT,
        _PREFIX,
        _PATH,
        _QUERY_STRING,
        _CURRENT_PAGE,
        _URL_COMPRESSION
    };
    /**
     * Read-only view used to verify template tokens.
     */
    public final static List KNOWN_TOKENS_LIST  =
        Collections.unmodifiableList(
            Arrays.asList(KNOWN_TOKENS));

    //==========================================================================
    /**
     * The original request of the portlet that is used to populate url components
     * such as scheme, domain, port, etc. etc.
     */
    protected HttpServletRequest httpRequest;

    /** The http response object to encode sessions if needed. */
    protected HttpServletResponse httpResponse;

    /** The template that is used to compose the url. */
    private String template;

    /** The scheme of the URL, i.e. http, https, etc. */
    private String scheme;

    /** The port of the URL that portal software is listening on. */
    private int port;

    /**
     * Used for https URLs unless setPort was called.
     */
    private int securePort;

    /** The portal server domain. This is initialized from DomainPortInfo. If an
        application requires a different domain, they can reset the value with
        {@link #setDomain}. */
    protected String domain;

    /** The portal server SSL domain. This is initialized from DomainPortInfo. If an
        application requires a different domain, they can reset the value with
        {@link #setDomain}. */
    protected String httpsDomain;

    /** The prefix of the URL, i.e. desktop/portal/portlet, etc. */
    private String pathPrefix;

    /** The path portion of the URL. If this is specified, then it will override
        any desktop and portal arguments. This is the whole path part. */
    private String path;

    /** The path the divides a portlet from its webapp. Typically, this is just
        the portlet uri, minus the webapp context path.
        For e.g in 'http://localhost:7001/netuix/webapp1/portlet1/username/password',
        the 'portlet1/username/password' portion is the contextual path if the context
        root is '/netuix' and the webapp name is webapp1.*/
    private String contextualPath;

    /** Should sessions be encoded. */
    private boolean encodeSession;

    /** Stores parameters as name to list-of-values pairs. */
    protected LinkedHashMap params = new LinkedHashMap();

    /** Have the fields that we're interested in have been updated with default
        values?*/
    private boolean updatedURL;

    /** If BEA Portal's URL rewriting mechanism is turned on, them this reference
        will be set to the plugin that can be used to generate the URL. */
    private UrlRewriterPlugin urlRewriterPlugin = null;

    /** The scoped request unwrapped from the incoming request, if any. */
    private ScopedRequest scopedRequest = null;

    /** The label of the current page from which the url was just created. */
    private String currentPageLabel =  null;

    /** True once the port has been set explicitly with {@link #setPort}. */
    private boolean portOverRidden;

    /** Separator placed between query parameters, either "&" or "&amp;". */
    private String ampSequence;

    /** Is url compression enabled? If so, point to implementation to use. */
    private IUrlCompression urlCompression = null;

    /** If set, then use the URLTemplateFactory to create URLTemplate objects. */
    private final URLTemplateFactory urlTemplateFactory;

    //==========================================================================

    /** Creates a GenericURL */
    public static GenericURL createGenericURL(HttpServletRequest request, HttpServletResponse response) {

        return new GenericURL(request, response);
    }

    //==========================================================================
    /**
     * Constructs a URL whose scheme, domain and ports are taken from the
     * given request.
     */
    protected GenericURL(HttpServletRequest request, HttpServletResponse response) {

        this.httpRequest = request;

        // scopedRequest and urlRewriterPlugin stay null unless NetUI is enabled. In that case,
        // template resolution always builds the URL.
        if (AppDescriptor.getInstance().isNetuiEnabled()) {
            // Unwrap the NetUI request objects. In doing so, we're essentially taking the winning
            // NetUI request object (the outermost one), while preserving the ScopedRequest so that
            // we can get the rewriter in the next step
            scopedRequest = ScopedServletUtils.unwrapRequest(request);

            if (debug.ON && scopedRequest != null) {
                debug.out("Unwrapped request to: " + scopedRequest.getClass().getName());
            }

            httpRequest = ScopedServletUtils.getOuterRequest(request);

            if (debug.ON) {
                debug.out("Unwrapped request to: " + httpRequest.getClass().getName());

                if (httpRequest.getAttribute(UrlRewriterPlugin.URL_REWRITER_PLUGIN) != null)
                    debug.out("URL rewriter plugin: " + httpRequest.getAttribute(UrlRewriterPlugin.URL_REWRITER_PLUGIN).getClass().getName());
            }

            // If we're activating URL-rewriting, then obtain a reference to the plugin
            // that should be used to generate the rewritten URLs
            if (httpRequest.getAttribute(UrlRewriterPlugin.URL_REWRITER_PLUGIN) instanceof UrlRewriterPlugin) {
                urlRewriterPlugin = (UrlRewriterPlugin) httpRequest.getAttribute(UrlRewriterPlugin.URL_REWRITER_PLUGIN);

                if (debug.ON && urlRewriterPlugin != null) debug.out("Found url rewriter: " + urlRewriterPlugin.getClass().getName());
            }
        }

        // The template factory is also looked up on the request passed in.
        this.urlTemplateFactory = (URLTemplateFactory)
            request.getAttribute(URLTemplateFactory.URL_TEMPLATE_FACTORY);

        this.httpResponse = response;

        // This request attribute replaces whatever request the NetUI unwrapping chose. Every later
        // lookup (DomainPortInfo, context path, app context) uses it.
        Object requestOverride = httpRequest.getAttribute("com.bea.portlet.GenericURL.request");
        if (requestOverride instanceof HttpServletRequest) {
            httpRequest = (HttpServletRequest) requestOverride;
        }

        // When a portlet request is present, every servlet wrapper is peeled off. Domain, port and
        // paths then come from the innermost container request.
        if (httpRequest.getAttribute("javax.portlet.request") != null) {
            // unwrap the PortletRequest.
            while (httpRequest instanceof HttpServletRequestWrapper) {
                if (debug.ON) debug.out("Unwrapping " + httpRequest.getClass().getName());
                httpRequest = (HttpServletRequest) ((HttpServletRequestWrapper) httpRequest).getRequest();
            }
            if (debug.ON) debug.out("Unwrapped to: " + httpRequest.getClass().getName());
        }

        // The scheme comes from the request passed in, not from the unwrapped or overridden
        // httpRequest.
        this.scheme = request.getScheme();

        // DomainPortInfo comes from the UIContext if there is one, otherwise from the request. If
        // neither has it, it is created once and cached on the request, so later URLs for the same
        // request reuse it.
        DomainPortInfo dpi = null;
        UIContext uiContext = UIContext.getFromRequest(this.httpRequest);
        if (uiContext != null) {
            dpi = uiContext.getDomainPortInfo();
        } else {
            dpi = DomainPortInfo.getFromRequest(this.httpRequest);
            if(dpi == null) {
                // Initialize the domain using the ContainerServices interface WebappServices.
                dpi = ContainerServicesFactory.getContainerServices().getWebappServices().createDomainPortInfo(request);
                DomainPortInfo.setInRequest(this.httpRequest, dpi);
            }
        }
        this.domain = dpi.domain;
        this.httpsDomain = dpi.httpsDomain;
        this.port = dpi.port;
        this.securePort = dpi.securePort;

        // Session encoding is on unless turned off with setEncodeSession.
        this.encodeSession = true;

        if (useAmpEntity(request)) {
            ampSequence = "&amp;";
        } else {
            ampSequence = "&";
        }

        // If current page is specified, set it
        BookPresentationContext bpc =
            BookPresentationContext.getBookPresentationContext(request);

        // The presentation context is tried first; the backing context covers requests outside the
        // presentation layer.
        if (bpc != null)
            this.currentPageLabel = bpc.getActivePage();

        // Didn't find page at presentation level ... try at backing branch ...
        //This typically happens outside of the netui implementation like from a portlet
        if (this.currentPageLabel == null) {
            BookBackingContext bbc =
                BookBackingContext.getBookBackingContext(request);

            if (bbc != null && bbc.getActivePageBackingContext() != null)
                this.currentPageLabel = bbc.getActivePageBackingContext().getLabel();
        }
    }

    /**
     * "&amp;" is used when the skin renders XHTML or when the application enables the HTML amp
     * entity. Either one is enough.
     */
    public static boolean useAmpEntity(HttpServletRequest request) {
        boolean useAmpEntity = false;
        final PortalLookAndFeel plaf = PortalLookAndFeel.getInstance(request);
        if (plaf != null) {
            final RenderFormat renderFormat = plaf.getSkeleton().getRenderFormat();
            final RenderFormat.Type type = renderFormat.getType();
            useAmpEntity = type == RenderFormat.Type.XHTML;
        }
        if (!useAmpEntity) {
            useAmpEntity = AppDescriptor.getInstance().isHtmlAmpEntity();
        }
        return useAmpEntity;
    }

    private String getCurrentPageLabel() {
        return this.currentPageLabel;
    }

    //==========================================================================
    /**
     * Sets the template that will be used to compose the URL.
     * Setting this replaces the template that was already set.
     * The template is looked up by name among the templates registered
     * for the application, and its template text is stored.
     * @param templateName The name of the template that is registered to the current app.
     * @throws IllegalArgumentException if parameter templateName is not registered
     */
    public void setTemplate(String templateName) {

        // Find the registered template.
        URLTemplate _template = AppDescriptor.getInstance().getUrlTemplate(templateName);

        // Only the template text is kept, not the URLTemplate object.
        if(_template == null) {
            throw new IllegalArgumentException(
                formatter.urlTemplateDoesNotExist(templateName));
        }

        this.template = _template.getTemplate();
    }

    /** Defined internally to support setting template without an error */
    private void setTemplateValue(String templateValue) {
        this.template = templateValue;
    }

    /**
     * Gets the template text that was set on this URL.
     * You should use {@link #getResolvedTemplate} if you want the
     * template text that will be used in assembling the URL.
     * @return The template that is used to build the url or null if not set.
     */
    public String getTemplate() {
        return template;
    }

    /**
     * Return the template text that will be used. The resolved template is the
     * actual template text that will be resolved. Template tokens such as [url:path]
     * and [url:queryString] are still un-resolved as they take on values from the
     * toString and toString(boolean) methods.
     * @return the resolved template that will be used or null if not set.
     */
    protected String getResolvedTemplate() {
        // An explicitly set template wins, then the one registered as "default". A null result
        // makes resolveTemplate fall back to toStringDefault.
        if (getTemplate() != null) {
            return getTemplate();
        }

        // Find the default template and use it.
        URLTemplate _template = AppDescriptor.getInstance().getUrlTemplate("default");

        if (_template == null) {
            return null;
        }

        return _template.getTemplate();
    }

    //==========================================================================
    /**
     * Sets the scheme used in the generated URL. Valid values are "http" or "https".
     * @param scheme A a scheme as defined by the URL RFC.
     */
    public void setScheme(String scheme) {
        // The assertion only runs with assertions enabled. Any other value is treated as secure by
        // getDomain and toStringDefault.
        assert (scheme.equals("http") || scheme.equals("https"));
        this.scheme = scheme;
    }

    /**
     * Gets the scheme used for generating the URL. Valid values are "http" or "https".
     * @return The scheme used in the generated URL.
     */
    public String getScheme() {
        return this.scheme;
    }

    //==========================================================================
    /**
     * Sets the port used for the URL.
     * @param port The port.
     */
    public void setPort(int port) {
        this.port = port;
        // Marks the port as explicit, so an https template uses it instead of securePort.
        portOverRidden = true;
    }

    /**
     * Gets the port used for this URL.
     * @return The port
     */
    public int getPort() {
        return this.port;
    }

    //==========================================================================
    public void setSecurePort(int securePort) {
        this.securePort = securePort;
    }

    public int getSecurePort() {
        return this.securePort;
    }

    //==========================================================================
    public void setDomain(String domain) {
        // Sets both the plain and the https domain to the same value.
        this.domain = domain;
        this.httpsDomain = domain;
    }

    public String getDomain() {
        // Any scheme other than exactly "http" uses the https domain, while getUrlType accepts
        // "https" in any case.
        if (scheme.equals("http")) {
            return this.domain;
        } else {
            return httpsDomain;
        }
    }

    //==========================================================================

    /**
     * Sets the path used for this URL. The path is the portion of the url between
     * the port and the query string.  For example, in the
     * URL <code>
     * https://www.test.example:7001/abc/def/a.jsp?x=123&y=456</code> the path is
     * <code>/abc/def/a.jsp</code>
     * @param path The path.
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Gets the path used for this URL.
     * @return The path
     */
    public String getPath() {
        return this.path;
    }

    /**
     * Gets the contextualPath used for this URL.
     * @return The contextualPath
     */
    public String getContextualPath() {
        return this.contextualPath;
    }

    /**
     * Sets the contextualPath used for this URL. The path is the portion of the url between
     * the port and the query string.  For example, in the URL
     * <code>
     * https://www.test.example:7001/abc/def/a.jsp?x=123&y=456</code>
     * If application context is 'abc' and the contextualPath is set as 'def/a.jsp',
     * then the URL will be rooted above 'abc'. This makes it possible to navigate
     * to sibling context paths.
     * @param contextualPath The contextual path.
     */
    public void setContextualPath(String contextualPath) {
        this.contextualPath = contextualPath;
    }

    //==========================================================================

    /**
     * Sets the prefix to use. The prefix is the beginning portion of the url
     * that is specific to a portal. Typically, it might be the portal context
     * and application url.
     * @param pathPrefix
     */
    public void setPathPrefix(String pathPrefix) {
        this.pathPrefix = pathPrefix;
    }

    /**
     * Gets the prefix. The prefix is the beginning portion of the url
     * that is specific to a portal. Typically, it might be the portal context
     * and application url.
     */
    public String getPathPrefix() {
        return this.pathPrefix;
    }

    //==========================================================================

    /**
     * Specifies whether sessions should be encoded.
     * @param encodeSession Set to false if sessions should not be encoded.
     */
    public void setEncodeSession(boolean encodeSession) {
        this.encodeSession = encodeSession;
    }

    /**
     * Returns if sessions must be encoded.
     * @see #setEncodeSession
     */
    public boolean getEncodeSession() {
        return this.encodeSession;
    }

    //==========================================================================
    /**
     * Adds the parameter and then encodes the value.
     * @param name The name of the parameter.
     * @param value The value of the parameter.
     */
    public void addParameter(String name, String value) {
        addParameter(name, value, true);

        // The check uses the unencoded value. A page label that differs from the current page gets
        // _portlet.async=false when the desktop runs in async mode.
        if ((PAGE_LABEL_PARAM.equals(name)) && (value != null) && !(value.equals(this.currentPageLabel))) {
            addAjaxNoRewriteParam();
        }
    }

    //==========================================================================
    /**
     * Adds the parameter and encodes the value if encode is true.
     * @param name The name of the parameter.
     * @param value The value of the parameter.
     * @param encode A boolean value that indicates if the value should be encoded.
     */
    public void addParameter(String name, String value, boolean encode) {
        addParameter(name, value, encode, encode);
    }

    //==========================================================================
    /**
     * Adds the parameter and encodes the value if encode is true.
     * @param name The name of the parameter.
     * @param value The value of the parameter.
     * @param encodeName A boolean value that indicates if the name should be encoded.
     * @param encodeValue A boolean value that indicates if the value should be encoded.
     */
    public void addParameter(String name, String value, boolean encodeName, boolean encodeValue) {
        if (params == null) {
            params = new LinkedHashMap();
        }

        if (encodeName || encodeValue) {
            try {
            	if (encodeName) {
            		name = URLEncoder.encode(name, httpResponse.getCharacterEncoding());
            	}
            	if (encodeValue) {
                    value = URLEncoder.encode(value, httpResponse.getCharacterEncoding());
            	}
            }
            catch(UnsupportedEncodingException uee) {
                if (debug.ON)
                    debug.out(uee);
                // If this goes wrong the unencoded value is used
                if (debug.ON)
                    debug.out("Using the unencoded value" + value);
            }
        }

        // Parameters are keyed by the name after encoding, so a lookup with the raw name misses
        // when encoding changed it. A repeated name appends a value, and names keep their
        // first-insertion order.
        List values = (List) params.get(name);

        if (values == null) {
            values = new ArrayList();
            params.put(name, values);
        }

        values.add(value);
    }

    //==========================================================================
    /**
     * Removes a parameter.
     * @param name The name of the parameter.
     */
    public void removeParameter(String name) {
        if (params == null)
            return;

        params.remove(name);
    }

    //==========================================================================
    /**
     * Gets the value of a parameter.
     * @param name The name of the parameter.
     */
    public String getParameter(String name) {
        if (params == null) {
            return null;
        }

        List values = (List) params.get(name);

        // An empty value list counts as absent, which is the state _urlCompression is left in
        // while a URL is built.
        if ( (values != null) && (values.size() > 0)) {
            return (String) values.get(0);
        }

        return null;
    }

    //==========================================================================
    /**
     * Gets the values of a parameter.
     * @param name The name of the parameter.
     */
    public List getParameters(String name) {
        if (params == null) {
            return new ArrayList(0);
        }

        List values = (List) params.get(name);

        // Returns the live value list, so changes to it alter the URL. Returns null for an unknown
        // name; an empty list comes back only when params is null.
        return values;
    }

    //==========================================================================
    /**
     * @see java.lang.Object#clone()
     */
    public Object clone() {
        // The new instance runs the constructor on this URL's already unwrapped request. The page
        // label, rewriter plugin, scoped request and template factory are therefore re-derived,
        // not copied.
        GenericURL other = new GenericURL(this.httpRequest, this.httpResponse);
        copyInfo(this, other);
        return other;
    }

    /**
     * Copies information from the source to the target.
     */
    protected static void copyInfo(GenericURL source, GenericURL destination) {
        destination.domain = source.domain;
        destination.httpsDomain = source.httpsDomain;

        destination.setEncodeSession(source.getEncodeSession());
        destination.setPath(source.getPath());
        destination.setContextualPath(source.getContextualPath());
        destination.setPathPrefix(source.getPathPrefix());
        destination.port = source.getPort();
        destination.portOverRidden = source.portOverRidden;
        destination.setSecurePort(source.getSecurePort());
        // Goes through setScheme, so the assertion applies to the copied scheme.
        destination.setScheme(source.getScheme());
        destination.ampSequence = source.ampSequence;

        // Only the template value copied and not the template reference value
        if (source.getTemplate() != null) {
            destination.setTemplateValue(source.getTemplate());
        }

        if (source.params != null) {
            // Each value list is cloned, so adding values to the copy leaves the source untouched.
            // The casts require every value list to be an ArrayList, which addParameter always
            // creates.
            destination.params = new LinkedHashMap(source.params.size());

            for (Iterator iterator = source.params.keySet().iterator(); iterator.hasNext();) {
                String name = (String) iterator.next();
                ArrayList values = (ArrayList) source.params.get(name);
                destination.params.put(name, values.clone());
            }
        }
    }

    /**
     * Appends a token to the buf passed in and ensure that the token contains a forward slash if needed.
     * Token can start or end in a forward slash. Extra separators will not appear if token already has one.
     * @deprecated replaced by {@link com.bea.portlet.GenericURL#appendEnsureSeparator(StringBuilder, String) }
     */
    @Deprecated
    protected static StringBuffer appendEnsureSeparator(StringBuffer buf, String token) {
        // Works on a copy and returns a new StringBuffer; the caller's buffer is not modified, so
        // callers must use the return value.
        StringBuilder builder = new StringBuilder(buf.toString());
        builder = appendEnsureSeparator(builder, token);
        return new StringBuffer(builder.toString());
    }

    /**
     * Appends a token to the buf passed in and ensure that the token contains a forward slash if needed.
     * Token can start or end in a forward slash. Extra separators will not appear if token already has one.
     */
    protected static StringBuilder appendEnsureSeparator(StringBuilder buf, String token) {
        // For example, "/ctx" plus "portal" gives "/ctx/portal", and "/ctx/" plus "/portal" gives
        // "/ctx/portal". Only one leading slash is dropped, and a trailing slash on the token is
        // kept. A null or empty token appends nothing, and an empty buffer never gets a leading
        // slash.
        assert (buf != null);

        if (token != null && token.length() > 0) {
            // Is a separator needed?
            if (buf.length() > 0 && buf.charAt(buf.length()-1) != '/' && token.charAt(0) != '/') {
                buf.append('/');
            }

            // Does a separator need to be removed?
            if (buf.length() > 0 && buf.charAt(buf.length()-1) == '/' && token.charAt(0) == '/') {
                token = token.substring(1);
            }

            // Append token
            buf.append(token);
        }

        return buf;
    }

    //==========================================================================

    /**
     * Gets the type of URL that this GenericURL is. Valid values are action and
     * secure-action.
     * @return Will return a String action if this is not a secure url.
     */
    public String getUrlType() {
        return getScheme().equalsIgnoreCase("https")
                    ? "secure-action"
                    : "action";
    }

    /**
     * Checks if this URL is a portal standalone URL or not. Derived classes
     * may override this.
     *
     * @return False for this class.
     */
    protected boolean isStandalone() {
        return false;
    }

    //==========================================================================
    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return toString(true);
    }

    //==========================================================================
    /**
     * Gets the string representation of the URL.
     * @param removeUnsetParams If true, removes parameters that are not specifically set before
     * composing the URL.
     * @return The URL in string format.
     */
    public String toString(boolean removeUnsetParams) {
        updateURL();
        // The finally block clears updatedURL, so the FrameworkContext hook runs again on the next
        // toString. Parameters it added stay in params, and setParameterIfNotPresent keeps them
        // from being duplicated.
        try { return toStringInternal(removeUnsetParams); }
        finally { updatedURL = false; }
    }

    private String toStringInternal(boolean removeUnsetParams) {
        String val = null;
        DefaultUrl defaultUrl = null;

        // Only the first _urlCompression value counts. If compression is disabled for the request,
        // only an explicit "true" turns it back on. Otherwise only an explicit "false" suppresses
        // it.
        boolean suppressUrlCompression;
        // If url compression has been disabled for this request, then suppress it
        // unless the compression param has explicitly been set to true
        if (UrlCompressionContext.isUrlCompressionDisabled(scopedRequest != null ? scopedRequest : httpRequest)) {
            List values = (List)params.get("_urlCompression");
            if (values != null &&!values.isEmpty()) {
                String value = (String)values.get(0);
                suppressUrlCompression = !"true".equals(value);
            } else {
                suppressUrlCompression = true;
            }
        }
        // url compression has NOT been disabled for this request
        else {
            if (params == null) {
                suppressUrlCompression = false;
            }
            else {
                List values = (List)params.get("_urlCompression");
                if (values != null && !values.isEmpty()) {
                    String value = (String)values.get(0);
                    suppressUrlCompression = "false".equals(value);
                }
                else
                    suppressUrlCompression = false;
            }
        }

        // Keep the compression param out of the built URL; it is restored afterwards
        List<String> urlCompressionValues;
        // Without a rewriter, the _urlCompression values are copied aside and the list is emptied,
        // so the name stays in params but adds nothing to the query string. With a rewriter, the
        // plugin receives the parameter unchanged.
        if (params != null && urlRewriterPlugin == null) {
            List<String> values = (List<String>)params.get("_urlCompression");
            if (values == null) {
                urlCompressionValues = null;
            } else {
                urlCompressionValues = new ArrayList<String>(values);
                values.clear();
            }
        } else {
            urlCompressionValues = null;
        }

        try {
            // If there is an implementation of the URLRewriter, then use it to generate the string
            // representation of the URL
            if (urlRewriterPlugin != null) {
                // The request must carry a UIContext whenever a rewriter plugin is used.
                final ServletContext servletContext = UIContext.getFromRequest(httpRequest).getServletContext();

                // The plugin receives the raw path, which is null when neither path nor
                // contextualPath is set. Otherwise it receives the fully resolved URL, session
                // encoded if enabled.
                String target = path;

                if (path != null || contextualPath != null) {
                    defaultUrl = resolveTemplate(removeUnsetParams);
                    target = defaultUrl.url;
                }

                if (scopedRequest != null)
                    val = urlRewriterPlugin.createUrl(target, params, getUrlType(), isStandalone(), scopedRequest, httpResponse, servletContext);
                else
                    val = urlRewriterPlugin.createUrl(target, params, getUrlType(), isStandalone(), httpRequest, httpResponse, servletContext);

                if (debug.ON) debug.out("Output from the URL rewriter: " + val);

                // If URL compression has been requested, and is appropriate, then do so.
                // URLs still to be rewritten by WSRP are left uncompressed.
                if ((urlCompression != null) && !suppressUrlCompression && val != null && (!val.startsWith("wsrp_rewrite?"))) {
                    val = compress(val);
                }
            }
            else {
                // Compression works on the unencoded URL because compress() applies session
                // encoding itself; passing defaultUrl.url would encode the session twice.
                defaultUrl = resolveTemplate(removeUnsetParams);

                val = defaultUrl.url;

                // If URL compression has been requested, and is appropriate, then do so
                if ((urlCompression != null) && !suppressUrlCompression) {
                    // remove the question mark and ampersand if needed
                    if (removeUnsetParams) {
                        defaultUrl.unencodedUrl = cleanUrl(defaultUrl.unencodedUrl);
                    }

                    val = compress(defaultUrl.unencodedUrl);
                } else {
                    // remove the question mark and ampersand if needed
                    if (removeUnsetParams) {
                        val = cleanUrl(val);
                    }
                }
            }
        } finally {
            // Puts the saved _urlCompression values back into the same list, so the parameter
            // survives every toString call.
            if (urlCompressionValues != null) {
                List<String> values = (List<String>)params.get("_urlCompression");
                if (values == null) {
                    params.put("_urlCompression", urlCompressionValues);
                } else {
                    values.clear();
                    values.addAll(urlCompressionValues);
                }
            }
        }

        return val;
    }

    void updateURL() {
        if (!updatedURL) {
            updatedURL = true;
            HttpServletRequest request = getScopedRequestOrHttpServletRequest();
            FrameworkContext.updateURL(request, new InternalUpdateURLContext());
        }
    }

    private HttpServletRequest getScopedRequestOrHttpServletRequest() {
        final HttpServletRequest request;
        if (scopedRequest != null) {
            request = scopedRequest;
        } else {
            request = httpRequest;
        }
        return request;
    }

    /**
     * Produces a url and encode as needed.
     **/
    private DefaultUrl resolveTemplate(boolean removeUnsetParams) {
        DefaultUrl defaultUrl = null;

        // If a template hasn't been configured, then use toStringDefault
        // to produce a URL for display
        String resolvedTemplate = getResolvedTemplate();

        if(resolvedTemplate == null) {
            defaultUrl = toStringDefault();
        }
        // Display the configured customized URL
        else {
            defaultUrl = toStringTemplate(resolvedTemplate, removeUnsetParams);
        }

        if (debug.ON) debug.out("Template replaced with: " + defaultUrl.url);

        return defaultUrl;
    }

    /**
     * If compression fails, the error is logged and the uncompressed URL is used. It is still
     * session encoded when encodeSession is set.
     */
    private String compress(String url) {
        String rv = url;

        try {
            ServletContext servletContext = UIContext.getFromRequest(httpRequest).getServletContext();
            rv = urlCompression.getCompressedUrlFor(servletContext, httpRequest, url);
        } catch (UrlCompressionException e) {
            logger.errorCompressingUrl(e);
        }

        // Encode session if necessary.
        if (this.encodeSession) {
            rv = httpResponse.encodeURL(rv);
        }
        return rv;
    }


    /**
     * The presentation context is checked first, then the backing context. The parameter is added
     * raw, and only in async mode.
     */
    protected void addAjaxNoRewriteParam() {
        boolean ajaxEnabled = false;

        DesktopPresentationContext pctx = DesktopPresentationContext.getDesktopPresentationContext(httpRequest);
        if(pctx != null)
        {
            ajaxEnabled = pctx.isAsyncModeEnabled();
        }
        else
        {
            DesktopBackingContext bctx = DesktopBackingContext.getDesktopBackingContext(httpRequest);
            if(bctx !=null)
                ajaxEnabled = bctx.isAsyncModeEnabled();
        }

        if(ajaxEnabled)
        {
            // Mark the URL so it is not handled asynchronously.
            addParameter("_portlet.async", "false", false, false);
        }
    }


    //==========================================================================
    /**
     * A built URL, with and without session encoding.
     **/
    class DefaultUrl {
        String url = null;
        String unencodedUrl = null;
    }

    //==========================================================================

    /**
     * Gets the string representation of the URL.
     */
    private DefaultUrl toStringDefault() {
        // Build the default url.
        StringBuilder buf = new StringBuilder();

        // Here the scheme alone selects the domain and port. portOverRidden is read only on the
        // template path.
        buf.append(this.scheme).append("://");

        if (this.scheme.equals("http")) {
            buf.append(this.domain).append(':').append(this.port);
        }
        else {
            buf.append(this.httpsDomain).append(':').append(this.securePort);
        }

        if (getPathPrefix() != null) {
            buf = appendEnsureSeparator(buf, getPathPrefix());
        }

        // An explicit path wins, then contextualPath under the request context path, then the path
        // derived from the app context.
        if (getPath() != null) {
            buf = appendEnsureSeparator(buf, getPath());
        }
        else if (getContextualPath() != null)
        {
            buf = appendEnsureSeparator(buf, httpRequest.getContextPath());
            buf = appendEnsureSeparator(buf, getContextualPath());
        }
        else {
            buf = appendPathWhenNull(buf, httpRequest);
        }

        // Trailing '?', '&' or "&amp;" left by the prefix or path are trimmed only when there are
        // no parameters.
        if (params != null && params.size() > 0) {
            buf.append('?');
            buf.append(createQueryStringBuilder());
        }
        else if (buf.charAt(buf.length()-1) == '&' ||
                buf.charAt(buf.length()-1) == '?')
        {
            buf.deleteCharAt(buf.length()-1);
        }
        // If there's an extra "&amp" then clean it up.
        else if (buf.substring(buf.length()-5).equals("&amp;")) {
            buf.delete(buf.length()-5, buf.length());
        }

        String url = buf.toString();

        DefaultUrl defaultUrl = new DefaultUrl();
        defaultUrl.url = url;
        defaultUrl.unencodedUrl = url;

        // unencodedUrl keeps the form without the session, which compression needs.
        if (this.encodeSession) {
            defaultUrl.url = this.httpResponse.encodeURL(url);
        }

        return defaultUrl;
    }

    //==========================================================================

    /**
     * Gets the string representation of the URL using the template.
     */
    private DefaultUrl toStringTemplate(String resolvedTemplate, boolean removeUnsetParams) {
        URLTemplate _template = createURLTemplate(resolvedTemplate);

        // Template tokens are checked against KNOWN_TOKENS_LIST only outside production mode.
        if(!ContainerServicesFactory.getContainerServices().getNetUIxServices().isProductionMode(true)) {
            _template.verify(KNOWN_TOKENS_LIST, null);
        }

        // Substitute tokens.
        _template.substitute(_SCHEME, getScheme());
        _template.substitute(_DOMAIN, getDomain());

        // If the scheme is https and the port was not overridden then use secure port
        int chosenPort = -1;
        // An explicit setPort wins even for https. For example, with https, port 7001 and
        // securePort 7002, the URL uses 7002 unless setPort was called.
        if (scheme.equals("http") || portOverRidden) {
            chosenPort = getPort();
        }
        else {
            chosenPort = getSecurePort();
        }
        _template.substitute(_PORT, chosenPort);

        _template.substitute(_SECURE_PORT, getSecurePort());
        _template.substitute(_PREFIX, getPathPrefix());

        // Add the current page parameter to the url
        if (resolvedTemplate.contains(_CURRENT_PAGE)) {
            String currentPage = getCurrentPageLabel();
            if (currentPage != null && currentPage.trim().length() > 0) {
                // If I haven't already added the parameter then add it
                if (getParameter(PAGE_LABEL_PARAM) == null) {
                    addParameter(PAGE_LABEL_PARAM, currentPage);
                }
            }
            _template.substitute(_CURRENT_PAGE, "");
        }

        // Enable URL compression if the template asks for it. Compressed URLs
        // use the plain ampersand.
        if (resolvedTemplate.contains(_URL_COMPRESSION)) {
            ampSequence = "&";
            urlCompression = UrlCompressionFactory.getInstance();
            // puts empty string as a place holder in the template
            _template.substitute(_URL_COMPRESSION, "");
        }

        // Set url and queryString tokens if they're in the template.
        StringBuilder buf = new StringBuilder();

        // Unlike toStringDefault, an explicit path is inserted as is, with no separator handling;
        // the prefix has its own token.
        if (getPath() != null) {
            buf.append(getPath());
        }
        else if (getContextualPath() != null)
        {
            buf = appendEnsureSeparator(buf, httpRequest.getContextPath());
            buf = appendEnsureSeparator(buf, getContextualPath());
        }
        else {
            buf = appendPathWhenNull(buf, httpRequest);
        }

        _template.substitute(_PATH, buf.toString());

        // QueryString.
        buf = createQueryStringBuilder();
        _template.substitute(_QUERY_STRING, buf.toString());

        // Format the template.
        String templateStr = _template.format(removeUnsetParams);
        DefaultUrl defaultUrl = new DefaultUrl();
        defaultUrl.url = templateStr;
        defaultUrl.unencodedUrl = templateStr;

        // url carries the session encoding, while unencodedUrl keeps the plain form for
        // compression.
        if (this.encodeSession) {
            templateStr = this.httpResponse.encodeURL(templateStr);
            defaultUrl.url = templateStr;
        }

        return defaultUrl;
    }//toStringTemplate(String, boolean)

    private URLTemplate createURLTemplate(String _template) {
        URLTemplate urlTemplate;
        // A factory found on the request creates the template; otherwise a plain URLTemplate is
        // built from the text.
        if (urlTemplateFactory == null) {
            urlTemplate = new URLTemplate(_template);
        } else {
            urlTemplate = urlTemplateFactory.createURLTemplate(_template);
        }
        return urlTemplate;
    }//createURLTemplate(String)


    /**
      * Creates the query string and leaves out the question mark.
      * @deprecated replaced by {@link com.bea.portlet.GenericURL#createQueryStringBuilder }
      */
    @Deprecated
    protected StringBuffer createQueryString() {
        StringBuilder builder = createQueryStringBuilder();
        return new StringBuffer(builder.toString());
    }

    /**
     * Creates the query string and leaves out the question mark.
     */
    protected StringBuilder createQueryStringBuilder() {
        StringBuilder buf = new StringBuilder();

        if(params != null && params.size() > 0) {
            for(Iterator iterator = params.keySet().iterator(); iterator.hasNext(); ) {
                String name = (String) iterator.next();
                List values = (List) params.get(name);

                // Values after the first are separated with ampSequence.
                for(int i=0; i<values.size(); i++) {
                    if (buf.length() > 0) {
                        char lastChar = buf.charAt(buf.length() - 1);
                        String lastTok = buf.length() >= 5 ? buf.substring(buf.length() - 5) : "";
                        if (!(lastChar == '?' || lastChar == '&' || lastTok.equals("&amp;"))) {
                            buf.append(ampSequence);
                        }
                    }

                    buf.append(name).append('=').append(values.get(i));
                }
            }
        }

        if (debug.ON) debug.out("Query string: " + buf.toString());
        return buf;
    }

    /**
     * Appends the path derived from the app context (portal, desktop and
     * portlet instance), or the request URI if none is available.
     */
    protected StringBuilder appendPathWhenNull(StringBuilder buf, HttpServletRequest _httpRequest) {
    	// For example, context "/ctx", servlet "/appmanager", portal "p" and desktop "d" give
    	// "/ctx/appmanager/p/d", followed by the instance label if there is one. Portal and
    	// desktop are added only as a pair. With no app context data and no path, the request URI
    	// is used.
    	AppContext appContext = AppContext.getAppContext(_httpRequest);
    	String desktopPath = appContext.getDesktopPath();
    	String portalPath = appContext.getPortalPath();
    	String instanceId = appContext.getPortletInstanceLabel();
    	
        if ((desktopPath != null && portalPath != null) || instanceId != null) {
            buf = appendEnsureSeparator(buf, _httpRequest.getContextPath());
            String servletName = _httpRequest.getServletPath();
            buf = appendEnsureSeparator(buf, servletName);

            // Append desktop and portal
            if (desktopPath != null && portalPath != null) {
                buf = appendEnsureSeparator(buf, portalPath);
                buf = appendEnsureSeparator(buf, desktopPath);
            }

            // Append the instance id
            if (instanceId != null) {
                buf = appendEnsureSeparator(buf, instanceId);
            }
        }
        // The path wasn't set so just append whatever comes from request.
        else if (path == null) {
            buf = appendEnsureSeparator(buf, _httpRequest.getRequestURI());
        }
        return buf;
    }

    /**
     * Rebuilds the query string, dropping empty '&' separators and using the
     * current ampersand form.
     */
    private String cleanUrl(String urlString) {
        // Splits at the first '?' and tokenizes on '&'. Empty pieces such as "&&" vanish, and the
        // "amp;" left over from "&amp;" is stripped. For example, "/x?a=1&amp;b=2" with
        // ampSequence "&" becomes "/x?a=1&b=2". A URL ending in a bare '?' loses the '?'.
        int index = urlString.indexOf('?');
        if (index != -1) {
            String uri = urlString.substring(0, index);
            String queryString = urlString.substring(index + 1);
            StringTokenizer tokenizer = new StringTokenizer(queryString, "&");

            // Rebuild URL query string
            StringBuilder cleanedBuf = new StringBuilder(uri);
            boolean isFirst = true;

            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                if (token.startsWith("amp;")) {
                    token = token.substring("amp;".length());
                }

                int eq = token.indexOf('=');
                String name = null;
                String value = null;

                if (eq != -1) {
                    name = token.substring(0, eq);
                    value = token.substring(eq + 1);
                }
                else {
                    name = token;
                }

                if (isFirst) {
                    cleanedBuf.append('?');
                    isFirst = false;
                }
                else {
                    cleanedBuf.append(ampSequence);
                }

                cleanedBuf.append(name).append('=').append(value);
            }

            urlString = cleanedBuf.toString();
        }

        return urlString;
    }

    /**
     * Sets whether '&amp;amp;' (true) or a raw '&amp;' (false) separates
     * query string parameters.
     */
    public void setForcedAmpForm(boolean useAmpEntity) {
        ampSequence = useAmpEntity ? "&amp;" : "&";
    }

    public String getAmpForm() {
        return ampSequence;
    }

    //==========================================================================
    //==========================================================================
    /** UpdateURLContext **/
    private final class InternalUpdateURLContext implements FrameworkContext.UpdateURLContext {
        /**
         * A name counts as absent if it is missing or its list is empty. The value is added
         * unencoded, and the three-argument addParameter skips the page-label check.
         */
        public void setParameterIfNotPresent(String name, String value) {
            if (params == null) {
                addParameter(name, value, false); // null = not present so add and don't encode.
            }//if
            else {
                final List<String> values = (List<String>) params.get(name);
                if ( (values == null) || (values.isEmpty() ) ) {
                    addParameter(name, value, false);  // empty = not present so add & don't encode
                }
            }
        }//setParameterIfNotPresent(String, String)
    }//InternalUpdateURLContext

    //==========================================================================
    //==========================================================================

    /**
     * URLTemplateFactory.
     * Implementors of this interface can create URLTemplate objects that know
     * how to validate tokens etc. Once the template is validated they can be
     * safely cached.
     **/
    public interface URLTemplateFactory {
        /**
         * Request attribute under which the factory is looked up.
         **/
        String URL_TEMPLATE_FACTORY =
            "com.bea.portlet.GenericURL#urlTemplateFactory";

        /**
         * Creates a URLTemplate for the given template text.
         * @param _template The template text.
         **/
        URLTemplate createURLTemplate(String _template);
    }//URLTemplateFactory

    /**
     * The plugin is read from the outer request only when NetUI is enabled. When present, it
     * produces the final URL, and templates only shape its target.
     */
    public interface UrlRewriterPlugin {
        /**
         * Request attribute under which the plugin is looked up.
         **/
        String URL_REWRITER_PLUGIN = "url_rewriter_plugin";

        /**
         * Creates the URL string for the given target and parameters.
         * @param target The target path or URL.
         * @param parameters The URL parameters.
         * @param urlType The URL type, action or secure-action.
         * @param isStandAlone Whether this is a standalone URL.
         * @param request The request.
         * @param response The response.
         * @param servletContext The servlet context.
         **/
        String createUrl(String target, Map parameters, String urlType, boolean isStandAlone, HttpServletRequest request, HttpServletResponse response, ServletContext servletContext);
    }//UrlRewriterPlugin
}//GenericURL
