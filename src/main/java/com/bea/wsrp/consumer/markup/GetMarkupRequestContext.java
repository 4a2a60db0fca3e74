/*
 * Builds the WSRP getMarkup request for one portlet from the current servlet request and response.
 * Getters read the markup params, runtime context and client data of the wrapped GetMarkupRequest
 * and return null or an empty value when a section is absent. Setters go through getMarkupParams,
 * getRuntimeContext and getClientData, which add a missing section on first write. prepare() then
 * fills in the secure flag, locales, MIME types, character sets, authentication type, user context
 * and look-and-feel values. prepareUserContext reads the portlet instance key and the three option
 * fields, so setPortletInstanceLabel and those setters should run before prepare.
 */
package com.bea.wsrp.consumer.markup;

import com.bea.netuix.laf.genes.Chromosome;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.controls.application.Theme;
import com.bea.netuix.servlets.controls.application.ThemePresentationContext;
import com.bea.netuix.servlets.controls.portlet.userproperty.RequiredUserPropertiesControlData;
import com.bea.netuix.util.PortletParameters;
import com.bea.wsrp.bind.IPortletContextHolder;
import com.bea.wsrp.bind.markup.GetMarkupRequest;
import com.bea.wsrp.consumer.controls.UserContextService;
import com.bea.wsrp.consumer.interceptor.IGetMarkupInterceptor;
import com.bea.wsrp.consumer.userproperty.RequiredUserProperties;
import com.bea.wsrp.consumer.userproperty.RequiredUserPropertiesImpl;
import com.bea.wsrp.ext.holders.MarkupRequestState;
import com.bea.wsrp.ext.holders.XmlPayload;
import com.bea.wsrp.model.IPortletContext;
import com.bea.wsrp.model.markup.IClientData;
import com.bea.wsrp.model.markup.IGetMarkupRequestContext;
import com.bea.wsrp.model.markup.IMarkupParams;
import com.bea.wsrp.model.markup.INavigationalContext;
import com.bea.wsrp.model.markup.IRuntimeContext;
import com.bea.wsrp.model.markup.IUrlTemplates;
import com.bea.wsrp.model.markup.IUserContext;
import com.bea.wsrp.util.ServerAdapter;

import java.io.Serializable;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import weblogic.servlet.internal.NestedServletResponse;
import weblogic.servlet.internal.ServletResponseImpl;
import weblogic.utils.CharsetMap;
import weblogic.utils.StringUtils;

/**
 * Context for the getMarkup() protocol operation. Contexts are used to pass
 * information about the environment (i.e. callee, portlet, and other hosting application services,
 * state infomation, etc.) to web service operations that need it. The environment information
 * is set by <code>prepare()</code>.
 */
public class GetMarkupRequestContext
        extends BaseRequestContext
        implements IGetMarkupRequestContext, IPortletContextHolder {

    /**
     * Read by prepareUserContext, which falls back to the name "anonymous" when this is on and the
     * request has no principal name; set it before prepare.
     */
    private boolean useAnonymousAsUserName;

    /**
     * Passed to UserContextService through setUserCtxStoredInsession during prepareUserContext, so
     * it only takes effect if set before prepare.
     */
    private boolean userContextStoredInSession;

    /**
     * Held for callers through its accessors; prepare and the other methods here never read it.
     */
    private boolean urlTemplateProcessing;

    /**
     * Turned into a RequiredUserPropertiesImpl in prepareUserContext; when null, the user context
     * service is given null required properties.
     */
    private RequiredUserPropertiesControlData requiredUserPropertiesControlData;

    /**
     * Convenience constructor that wraps a new GetMarkupRequest; any section that request lacks is
     * added later by the first setter that needs it.
     */
    public GetMarkupRequestContext(HttpServletRequest httpRequest,
                                   HttpServletResponse httpResponse,
                                   ServletContext servletContext) {
        this(httpRequest, httpResponse, servletContext, new GetMarkupRequest());
    }

    public GetMarkupRequestContext(HttpServletRequest httpRequest,
                                   HttpServletResponse httpResponse,
                                   ServletContext servletContext,
                                   GetMarkupRequest requestObj) {
        super(httpRequest, httpResponse, servletContext, requestObj);
    }

    /**
     * @return <code>true</code> if the client communication is secure, <code>false</code>
     *         otherwise.
     */
    public boolean isSecureClientCommunicationOn() {
        // Unlike the null-checking getters below, this read goes through getMarkupParams and so
        // adds markup params to the request when none exist.
        return getMarkupParams().isSecureClientCommunication();
    }

    public void setUserAuthentication(String userAuthentication) {
        // Like the other runtime setters here, this goes through getRuntimeContext, so it works
        // before prepare even when the request has no runtime context yet.
        getRuntimeContext().setUserAuthentication(userAuthentication);
    }

    public void setPortletInstanceKey(String portletInstanceKey) {
        getRuntimeContext().setPortletInstanceKey(portletInstanceKey);
    }

    public void setNamespacePrefix(String namespacePrefix) {
        getRuntimeContext().setNamespacePrefix(namespacePrefix);
    }

    public void setThemeName(String themeName) {
        getRuntimeContext().setThemeName(themeName);
    }

    public void setThemeSkeletonChromosome(String themeSkeletonChromosome) {
        getRuntimeContext().setThemeSkeletonChromosome(themeSkeletonChromosome);
    }

    public void setThemeSkinChromosome(String themeSkinChromosome) {
        getRuntimeContext().setThemeSkinChromosome(themeSkinChromosome);
    }

    public void setSkinChromosome(String skinChromosome) {
        getRuntimeContext().setSkinChromosome(skinChromosome);
    }

    public void setSkeletonChromosome(String skeletonChromosome) {
        getRuntimeContext().setSkeletonChromosome(skeletonChromosome);
    }

    public void setSkeleton(String skeleton) {
        getRuntimeContext().setSkeleton(skeleton);
    }

    public void setSkeletonPath(String skeletonPath) {
        getRuntimeContext().setSkeletonPath(skeletonPath);
    }

    public void setSkinPath(String skinPath) {
        getRuntimeContext().setSkinPath(skinPath);
    }

    public void setDoctypeUri(String doctypeUri) {
        getRuntimeContext().setDoctypeUri(doctypeUri);
    }

    public void setSkin(String skin) {
        getRuntimeContext().setSkin(skin);
    }

    public void setUsingAltSkeleton(boolean usingAltSkeleton) {
        getRuntimeContext().setUsingAltSkeleton(usingAltSkeleton);
    }

    public void setUsingAltSkin(boolean usingAltSkin) {
        getRuntimeContext().setUsingAltSkin(usingAltSkin);
    }

    public Object getMarkupRequestState() {
        // Reads use getRequestObj() directly instead of getMarkupParams(), so asking for a value
        // never adds an empty markup params section; null means no markup params exist.
        return (getRequestObj().getMarkupParams() == null) ? null
                : getRequestObj().getMarkupParams().getMarkupRequestState();
    }

    public void setMarkupRequestState(XmlPayload xmlPayload) {
        getMarkupParams().setMarkupRequestState(xmlPayload);
    }

    public void setMarkupRequestState(MarkupRequestState markupRequestState) {
        getMarkupParams().setMarkupRequestState(markupRequestState);
    }

    public void setMarkupRequestState(Object obj) {
        // The argument is cast to Serializable, so passing an object that is not Serializable
        // throws ClassCastException here.
        getMarkupParams().setMarkupRequestState((Serializable) obj);
    }

    public List<Locale> getLocales() {
        // A new empty list is returned when there are no markup params, so callers never get null
        // from this method.
        return (getRequestObj().getMarkupParams() == null) ? new ArrayList<Locale>(0)
                : getRequestObj().getMarkupParams().getLocales();
    }

    public void addLocale(Locale locale) {
        getMarkupParams().addLocale(locale);
    }

    public List<String> getMimeTypes() {
        return (getRequestObj().getMarkupParams() == null) ? new ArrayList<String>(0)
                : getRequestObj().getMarkupParams().getMimeTypes();
    }

    public void addMimeType(String mimeType) {
        getMarkupParams().addMimeType(mimeType);
    }

    public String getMode() {
        return (getRequestObj().getMarkupParams() == null) ? null
                : getRequestObj().getMarkupParams().getMode();
    }

    public void setMode(String mode) {
        getMarkupParams().setMode(mode);
    }

    public String getWindowState() {
        return (getRequestObj().getMarkupParams() == null) ? null
                : getRequestObj().getMarkupParams().getWindowState();
    }

    public void setWindowState(String windowState) {
        getMarkupParams().setWindowState(windowState);
    }

    public String getUserAgent() {
        IClientData clientData =
                (getRequestObj().getMarkupParams() == null) ? null
                        : getRequestObj().getMarkupParams().getClientData();
        return (clientData == null) ? null : clientData.getUserAgent();
    }

    public void setUserAgent(String userAgent) {
        getClientData().setUserAgent(userAgent);
    }

    public String getRequestVerb() {
        IClientData clientData =
                (getRequestObj().getMarkupParams() == null) ? null
                        : getRequestObj().getMarkupParams().getClientData();
        return (clientData == null) ? null : clientData.getRequestVerb();
    }

    public void setRequestVerb(String requestVerb) {
        getClientData().setRequestVerb(requestVerb);
    }

    public String getNavigationalState() {
        INavigationalContext navigationalContext =
                (getRequestObj().getMarkupParams() == null) ? null
                        : getRequestObj().getMarkupParams().getNavigationalContext();
        return (navigationalContext == null) ? null : navigationalContext.getOpaqueValue();
    }

    public void setNavigationalState(String navigationalState) {
        // Reuses an existing navigational context and adds one only when absent, so the opaque
        // value and the public values end up in the same context and setting one keeps the other.
        INavigationalContext navContext = getMarkupParams().getNavigationalContext();
        if (navContext == null) {
            navContext = getMarkupParams().addNavigationalContext();
        }
        navContext.setOpaqueValue(navigationalState);
    }

    public PortletParameters getPublicNavigationalState() {
        INavigationalContext navigationalContext =
                (getRequestObj().getMarkupParams() == null) ? null
                        : getRequestObj().getMarkupParams().getNavigationalContext();
        return (navigationalContext == null) ? null : navigationalContext.getPublicValues();
    }

    public void setPublicNavigationalState(PortletParameters publicValues) {
        // Same lazy creation as setNavigationalState, so public values set first are kept when the
        // opaque value is set later.
        INavigationalContext navContext = getMarkupParams().getNavigationalContext();
        if (navContext == null) {
            navContext = getMarkupParams().addNavigationalContext();
        }
        navContext.setPublicValues(publicValues);
    }

    public Set<String> getMarkupCharacterSets() {
        // Copies into a new LinkedHashSet: the caller's changes don't reach the request, order of
        // addition is kept, and the set is empty when there are no markup params.
        Set<String> set = new LinkedHashSet<String>();
        if (getRequestObj().getMarkupParams() != null) {
            set.addAll(getRequestObj().getMarkupParams().getMarkupCharacterSets());
        }
        return set;
    }

    public void addMarkupCharacterSet(String markupCharacterSet) {
        getMarkupParams().addMarkupCharacterSet(markupCharacterSet);
    }

    public void setMarkupCharacterSet(Set<String> markupCharacterSet) {
        // Adds each entry on top of any character sets already present instead of replacing them;
        // a null set throws NullPointerException in the loop.
        for (String aMarkupCharacterSet : markupCharacterSet) {
            addMarkupCharacterSet(aMarkupCharacterSet);
        }
    }

    /**
     * Fixed at false; the matching setter ignores its argument, so this can't be switched on.
     */
    public boolean isValidateTagOn() {
        // always turned off for the portal
        return false;
    }

    public void setValidateTagOn(boolean validateTagOn) {
        // no-op since this option is off for the portal
    }

    public IPortletContext getPortletContext() {
        // Adds a portlet context to the request when absent instead of returning null;
        // prepareUserContext relies on this to read the portlet handle.
        return (getRequestObj().getPortletContext() == null) ?
                getRequestObj().addPortletContext() : getRequestObj().getPortletContext();
    }

    public String getThemeName() {
        return getRuntimeContext().getThemeName();
    }

    public String getThemeSkeletonChromosome() {
        return getRuntimeContext().getThemeSkeletonChromosome();
    }

    public String getThemeSkinChromosome() {
        return getRuntimeContext().getThemeSkinChromosome();
    }

    public String getSkinChromosome() {
        return getRuntimeContext().getSkinChromosome();
    }

    public String getSkeletonChromosome() {
        return getRuntimeContext().getSkeletonChromosome();
    }

    public String getSkeleton() {
        return getRuntimeContext().getSkeleton();
    }

    public String getSkeletonPath() {
        return getRuntimeContext().getSkeletonPath();
    }

    public String getSkin() {
        return getRuntimeContext().getSkin();
    }

    public String getSkinPath() {
        return getRuntimeContext().getSkinPath();
    }

    public String getDoctypeUri() {
        return getRuntimeContext().getDoctypeUri();
    }

    public boolean isUsingAltSkeleton() {
        return getRuntimeContext().isUsingAltSkeleton();
    }

    public boolean isUsingAltSkin() {
        return getRuntimeContext().isUsingAltSkin();
    }

    public void setReturnContentToCaller(boolean isReturnContentToCaller) {
        getRuntimeContext().setReturnContentToCaller(isReturnContentToCaller);
    }

    public boolean isReturnContentToCaller() {
        return getRuntimeContext().isReturnContentToCaller();
    }

    public void setPortletInstanceLabel(String instanceLabel) {
        // The label is stored in the base class first, because the namespace prefix below is read
        // back from getPortletInstanceLabel. For example, desktop id "d1" and label "p5" give key
        // "d1_p5", and the prefix is whatever the base class now reports for the label.
        super.setPortletInstanceLabel(instanceLabel);

        // Same lazy creation that getRuntimeContext performs, written inline.
        IRuntimeContext runtimeContext =
                (getRequestObj().getRuntimeContext() == null) ? getRequestObj().addRuntimeContext()
                        : getRequestObj().getRuntimeContext();

        // set the portlet instance key and namespace prefix into WSRP runtime context
        // portlet instance key should be unique to the current desktop, namespace prefix
        // corresponds to UI portlet instance label
        runtimeContext
                .setPortletInstanceKey(GetMarkupRequestContext
                        .createDesktopUniquePortletInstanceKey(instanceLabel,
                                                               getHttpServletRequest()));
        runtimeContext.setNamespacePrefix(getPortletInstanceLabel());
    }

    public String getPortletInstanceKey() {
        // Null-safe read that does not create a runtime context; the key stays null until
        // setPortletInstanceLabel or setPortletInstanceKey has run.
        return (getRequestObj().getRuntimeContext() == null) ? null
                : getRequestObj().getRuntimeContext().getPortletInstanceKey();
    }

    public String getNamespacePrefix() {
        return (getRequestObj().getRuntimeContext() == null) ? null
                : getRequestObj().getRuntimeContext().getNamespacePrefix();
    }

    public String getSessionID() {
        return (getRequestObj().getRuntimeContext() == null) ? null
                : getRequestObj().getRuntimeContext().getSessionID();
    }

    public void setSessionID(String sessionID) {
        // Adds a runtime context when none exists so the session id always has a place to go.
        IRuntimeContext runtimeContext =
                (getRequestObj().getRuntimeContext() == null) ? getRequestObj().addRuntimeContext()
                        : getRequestObj().getRuntimeContext();
        runtimeContext.setSessionID(sessionID);
    }

    public boolean isUseAnonymousAsUserNameOn() {
        return useAnonymousAsUserName;
    }

    public void setUseAnonymousAsUserNameOn(boolean useAnonymousAsUserName) {
        this.useAnonymousAsUserName = useAnonymousAsUserName;
    }

    public IUrlTemplates getTemplates() {
        // getRuntimeContext adds a runtime context when absent, so this read also creates one on
        // first use.
        return getRuntimeContext() == null ? null : getRuntimeContext().getTemplates();
    }

    public void setTemplates(IUrlTemplates templates) {
        getRuntimeContext().setTemplates(templates);
    }

    public boolean isUrlTemplateProcessingOn() {
        return urlTemplateProcessing;
    }

    public void setUrlTemplateProcessingOn(boolean urlTemplateProcessing) {
        this.urlTemplateProcessing = urlTemplateProcessing;
    }

    public RequiredUserPropertiesControlData getRequiredUserPropertiesControlData() {
        return requiredUserPropertiesControlData;
    }

    public void setRequiredUserPropertiesControlData(RequiredUserPropertiesControlData
                                                             requiredUserPropertiesControlData) {
        this.requiredUserPropertiesControlData = requiredUserPropertiesControlData;
    }

    public boolean isUserContextStoredInSession() {
        return userContextStoredInSession;
    }

    public void setUserContextStoredInSession(boolean userContextStoredInSession) {
        this.userContextStoredInSession = userContextStoredInSession;
    }

    public String getUserAuthentication() {
        return getRuntimeContext().getUserAuthentication();
    }

    /**
     * Create a portlet instance key that is unique to the desktop stored in the passed in Http
     * request.  The key we create is simply the concatenation of the desktop id and the passed in
     * portlet instance label.  Note that if desktop id is missing, we will only use the passed in
     * portlet intance label as the key.
     */
    public static String createDesktopUniquePortletInstanceKey(String instanceLabel,
                                                               HttpServletRequest httpRequest) {
        // A null request, a request without a UIContext, or a context without a desktop id all
        // lead to the bare label being used as the key.
        UIContext context =
                (httpRequest == null) ? null
                        : UIContext.getFromRequest(httpRequest);
        
        String desktopUniqueId = (context == null) ? null : context.getDesktopUniqueId();
        
        // The char '_' joins two Strings by string concatenation, e.g. desktop id "desk" and label
        // "p1" give "desk_p1"; a null label with a desktop id yields "desk_null".
        return (desktopUniqueId == null) ? instanceLabel : (desktopUniqueId + '_' + instanceLabel);
    }

    /**
     * Lazy-creating accessor used by every setter; reads that must not change the request check
     * getRequestObj().getMarkupParams() for null instead.
     */
    IMarkupParams getMarkupParams() {
        return (getRequestObj().getMarkupParams() == null) ? getRequestObj().addMarkupParams()
                : getRequestObj().getMarkupParams();
    }

    /**
     * Lazy-creating accessor for the runtime context, shared by the theme, skin, authentication
     * and template setters and getters.
     */
    IRuntimeContext getRuntimeContext() {
        return (getRequestObj().getRuntimeContext() == null) ? getRequestObj().addRuntimeContext()
                : getRequestObj().getRuntimeContext();
    }

    /**
     * Creates markup params first and then client data inside them, so setUserAgent and
     * setRequestVerb work on a bare request.
     */
    IClientData getClientData() {
        IMarkupParams markupParams = getMarkupParams();
        return (markupParams.getClientData() == null) ? markupParams.addClientData()
                : markupParams.getClientData();
    }

    /**
     * Both constructors hand a GetMarkupRequest to the base class, which this narrowing cast
     * relies on.
     */
    protected GetMarkupRequest getRequestObj() {
        return (GetMarkupRequest) super.getRequestObj();
    }

    protected Class getInterceptorType() {
        return IGetMarkupInterceptor.class;
    }

    /**
     * Fills the request from the servlet request and response in a fixed order: secure flag,
     * locales, MIME types, character sets, authentication, user context, then look-and-feel.
     */
    public void prepare() {
        getMarkupParams().setSecureClientCommunication(getHttpServletRequest().isSecure());
        // Locales come in the client's preference order; per the servlet API, a request without
        // Accept-Language yields the server's default locale.
        for (final Enumeration enumeration = getHttpServletRequest().getLocales();
             enumeration.hasMoreElements();) {
            getMarkupParams().addLocale((Locale) enumeration.nextElement());
        }

        // The response's own content type, if one is already set, is added before anything taken
        // from the Accept headers.
        String mimeType = getResponseContentType(getHttpServletResponse());
        if (mimeType != null) {
            getMarkupParams().addMimeType(mimeType);
        }

        for (Enumeration enumeration = getHttpServletRequest().getHeaders("Accept");
             enumeration.hasMoreElements();) {
            final String header = (String) enumeration.nextElement();
            // Each Accept header is split at commas and each entry is cut at ';' to drop
            // parameters. For example, "text/html;q=0.9, application/xhtml+xml" adds "text/html"
            // and "application/xhtml+xml".
            final String[] mimeTypes = StringUtils.splitCompletely(header, ",");
            for (String mimeType1 : mimeTypes) {
                final String[] str = StringUtils.split(mimeType1, ';');
                mimeType = str[0].trim();
                getMarkupParams().addMimeType(mimeType);
            }
        }
        // default append text/html
        getMarkupParams().addMimeType("text/html");

        // Request and response encodings are converted to IANA names before the client's
        // Accept-Charset entries are added.
        final String requestEncoding = getHttpServletRequest().getCharacterEncoding();
        if (requestEncoding != null) {
            getMarkupParams().addMarkupCharacterSet(getIANACharacterSetName(requestEncoding));
        }

        final String responseEncoding = getHttpServletResponse().getCharacterEncoding();
        if (responseEncoding != null) {
            getMarkupParams().addMarkupCharacterSet(getIANACharacterSetName(responseEncoding));
        }

        // Stays true unless at least one non-blank Accept-Charset token is found, which decides
        // whether "*" is added at the end.
        boolean acceptCharsetMissing = true;
        for (Enumeration enumeration = getHttpServletRequest().getHeaders("Accept-Charset");
             enumeration.hasMoreElements();) {
            final String header = (String) enumeration.nextElement();
            final String[] charSets = StringUtils.splitCompletely(header, ",");

            for (String charSet : charSets) {
                final String[] str = StringUtils.split(charSet, ';');
                // Tokens are trimmed and blank ones are skipped, so a header of only separators or
                // spaces still counts as missing.
                str[0] = str[0].trim();
                if (str[0].length() != 0) {
                    acceptCharsetMissing = false;
                    getMarkupParams().addMarkupCharacterSet(getIANACharacterSetName(str[0]));
                }
            }
        }
        // always offer UTF-8
        getMarkupParams().addMarkupCharacterSet("UTF-8");

        // accept any character set when the client sent no Accept-Charset
        if (acceptCharsetMissing) {
            // Added only when no usable Accept-Charset token was seen.
            getMarkupParams().addMarkupCharacterSet("*");
        }

        // prepare user authentication
        String userAuthentication;
        // getAuthType is null for an unauthenticated request. FORM and BASIC map to
        // "wsrp:password", CLIENT_CERT and DIGEST to "wsrp:certificate", and any other scheme to
        // "unknown".
        if (getHttpServletRequest().getAuthType() == null) {
            userAuthentication = "wsrp:none";
        }
        else if (getHttpServletRequest().getAuthType().equals(HttpServletRequest.FORM_AUTH) ||
                getHttpServletRequest().getAuthType().equals(HttpServletRequest.BASIC_AUTH)) {
            userAuthentication = "wsrp:password";
        }
        else if (getHttpServletRequest().getAuthType().equals(HttpServletRequest.CLIENT_CERT_AUTH) ||
                getHttpServletRequest().getAuthType().equals(HttpServletRequest.DIGEST_AUTH)) {
            userAuthentication = "wsrp:certificate";
        }
        else {
            userAuthentication = "unknown";
        }
        getRuntimeContext().setUserAuthentication(userAuthentication);

        // Runs after the authentication type is set; the look-and-feel values are written last.
        prepareUserContext();
        addLookAndFeelExtensions();
    }

    private String getIANACharacterSetName(final String enc) {
        // CharsetMap translates a Java encoding name to its IANA name; a name it doesn't know is
        // passed through unchanged.
        String ianaCharSetName = CharsetMap.getIANAFromJava(enc);
        ianaCharSetName = ianaCharSetName == null ? enc : ianaCharSetName;
        return ianaCharSetName;
    }

    private String getResponseContentType(HttpServletResponse httpResponse) {
        // Reads the Content-Type header from the underlying WebLogic response and drops any
        // parameters, e.g. "text/html; charset=UTF-8" becomes "text/html"; the result is null when
        // no such response is found or no header is set.
        final ServletResponseImpl responseImpl = getWLSResponse(httpResponse);
        String contentType = (responseImpl == null) ? null : responseImpl.getHeader("Content-Type");
        if ((contentType != null) && (contentType.indexOf(';') != -1)) {
            contentType = contentType.substring(0, contentType.indexOf(';'));
        }

        return contentType;
    }

    private ServletResponseImpl getWLSResponse(final ServletResponse response) {
        // Unwraps recursively: a nested response is followed through its delegate, a standard
        // wrapper through getResponse, until a ServletResponseImpl is reached; anything else ends
        // with null.
        if (response instanceof NestedServletResponse) {
            return getWLSResponse(((NestedServletResponse) response).getDelegate());
        }

        if (response instanceof ServletResponseImpl) {
            return (ServletResponseImpl) response;
        }

        if (response instanceof HttpServletResponseWrapper) {
            return getWLSResponse(
                    ((HttpServletResponseWrapper) response).getResponse());
        }

        return null;
    }

    private void prepareUserContext() {
        final Principal principal = getHttpServletRequest().getUserPrincipal();
        String username = (principal == null) ? null : principal.getName();
        if ((username == null) && isUseAnonymousAsUserNameOn()) {
            username = "anonymous";
        }

        final IUserContext userContext = getUserContext();

        RequiredUserPropertiesControlData requiredUserPropertiesControlData =
                getRequiredUserPropertiesControlData();
        // The control data's all, none and specified flags and its property list are copied into a
        // RequiredUserProperties; with no control data the service receives null.
        RequiredUserProperties requiredUserProperties =
                (requiredUserPropertiesControlData == null) ? null
                        : new RequiredUserPropertiesImpl(requiredUserPropertiesControlData.isAll(),
                                                         requiredUserPropertiesControlData
                                                                 .isNone(),
                                                         requiredUserPropertiesControlData
                                                                 .isSpecified(),
                                                         requiredUserPropertiesControlData
                                                                 .getSpecifiedProperties());
        // The service receives the portlet handle, instance key, producer handle, servlet objects,
        // session flag and web app name before setupUserContext fills in the user context.
        // getPortletContext() may add a portlet context here, and the instance key is null unless
        // it was set earlier.
        UserContextService userContextService = new UserContextService();
        userContextService.setPortletHandle(getPortletContext().getPortletHandle());
        userContextService.setPortletInstanceKey(getPortletInstanceKey());
        userContextService.setProducerHandle(getProducerInfo().getProducerHandle());
        userContextService.setRequest(getHttpServletRequest());
        userContextService.setRequiredUserProperties(requiredUserProperties);
        userContextService.setResponse(getHttpServletResponse());
        userContextService.setServletContext(getServletContext());
        userContextService.setUserCtxStoredInsession(isUserContextStoredInSession());
        userContextService.setWebAppName(ServerAdapter.getWebAppName(getServletContext()));

        userContextService.setupUserContext(userContext);
    }

    private void addLookAndFeelExtensions() {
        // With no look-and-feel on the request, none of the skin, skeleton or theme values are
        // written, and the runtime context keeps whatever it already had.
        LookAndFeel laf = LookAndFeel.getLookAndFeel(getHttpServletRequest());
        if (laf != null) {
            setSkeleton(laf.getSkeleton());
            setSkeletonPath(laf.getSkeletonPath());
            setSkin(laf.getSkin());
            setSkinPath(laf.getSkinPath());
            String doctypeUri = laf.getRenderFormat().getDoctypeSystemId();
            // The doctype is written only when it is non-blank, so a blank or null doctype from
            // the render format leaves any earlier value in place.
            if ((doctypeUri != null) && (doctypeUri.trim().length() > 0)) {
                setDoctypeUri(doctypeUri);
            }
            setSkinChromosome(laf.getSkinChromosome());
            setSkeletonChromosome(laf.getSkeletonChromosome());

            // The theme name may be null when the request has no theme presentation context; it is
            // stored as-is and used to pick the rendering theme.
            ThemePresentationContext themePresentationContext =
                    ThemePresentationContext.getThemePresentationContext(getHttpServletRequest());
            String themeName = (themePresentationContext == null) ? null
                    : themePresentationContext.getName();
            setThemeName(themeName);

            Theme theme = laf.getRenderingTheme(themeName);
            // Each chromosome name becomes null when the theme has no selected chromosome of that
            // kind, and that null is written to the runtime context.
            Chromosome chromosome = theme.getSelectedSkeletonChromosome();
            String themeSkeletonChromosome = (chromosome != null) ? chromosome.getName() : null;
            setThemeSkeletonChromosome(themeSkeletonChromosome);

            chromosome = theme.getSelectedSkinChromosome();
            String themeSkinChromosome = (chromosome != null) ? chromosome.getName() : null;
            setThemeSkinChromosome(themeSkinChromosome);
        }
    }
}
