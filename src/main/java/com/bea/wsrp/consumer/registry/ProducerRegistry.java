/*
 * Keeps one shared consumer configuration, read from /WEB-INF/wsrp-producer-registry.xml in the
 * servlet context. It holds connection, upload, session and rewriting settings, URL templates, and
 * the producers declared in the file. getInstance(ServletContext) creates the instance and calls
 * load. load registers a listener that drops the instance when the context is destroyed, then
 * parses the file if it exists; reload parses again with fileChanged set to true. Parsing maps the
 * old 8.0 namespace to 9.0, validates the document, copies settings into fields, and hands the
 * producers to refreshProducers. refreshProducers builds ProducerInfo objects, keeps them in a
 * static map and syncs them into an adapter under the kernel identity. Producer lookups ask the
 * adapter first and fall back to the file map, and getUrlTemplate turns a URL kind into a
 * postback, resource or standalone URL that carries the configured template.
 */
package com.bea.wsrp.consumer.registry;

import com.bea.netuix.util.AlreadyHappened;
import com.bea.netuix.util.ServletLifecycleListener;
import com.bea.netuix.util.ServletLifecycleService;
import com.bea.p13n.util.VersioningXMLStreamReader;
import com.bea.p13n.util.debug.Debug;
import com.bea.portlet.GenericURL;
import com.bea.portlet.PostbackURL;
import com.bea.portlet.ResourceURL;
import com.bea.portlet.StandalonePortletURL;
import com.bea.wsrp.config.ProducerInfo;
import com.bea.wsrp.consumer.i18n.ConsumerLogger;
import com.bea.wsrp.consumer.l10n.ConsumerExceptionTextFormatter;
import com.bea.wsrp.consumer.types.wsrp_producer_registry.RewriteMimeTypesType;
import com.bea.wsrp.consumer.types.wsrp_producer_registry.UrlTemplateRefDocument.UrlTemplateRef;
import com.bea.wsrp.consumer.types.wsrp_producer_registry.WsrpProducerRegistryDocument;
import com.bea.wsrp.consumer.types.wsrp_producer_registry.WsrpProducerRegistryDocument.WsrpProducerRegistry;
import com.bea.wsrp.consumer.types.wsrp_producer_registry.WsrpProducerType;
import com.bea.wsrp.consumer.types.wsrp_producer_registry.WsrpProducerType.RegistrationProperties;
import com.bea.wsrp.consumer.types.wsrp_producer_registry.WsrpProducerType.RegistrationProperties.BooleanProperty;
import com.bea.wsrp.consumer.types.wsrp_producer_registry.WsrpProducerType.RegistrationProperties.DateTimeProperty;
import com.bea.wsrp.consumer.types.wsrp_producer_registry.WsrpProducerType.RegistrationProperties.DoubleProperty;
import com.bea.wsrp.consumer.types.wsrp_producer_registry.WsrpProducerType.RegistrationProperties.LongProperty;
import com.bea.wsrp.consumer.types.wsrp_producer_registry.WsrpProducerType.RegistrationProperties.StringProperty;
import com.bea.wsrp.types.CookieProtocol;
import com.bea.wsrp.util.DescriptorUtils;
import com.bea.wsrp.util.ServerAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.xmlbeans.XmlException;

import weblogic.security.acl.internal.AuthenticatedSubject;
import weblogic.security.service.PrivilegedActions;
import weblogic.security.service.SecurityServiceManager;

public class ProducerRegistry
{
    private static final Debug debug = Debug.getInstance(ProducerRegistry.class);

    /**
     * Resolved against the servlet context rather than the file system; both the existence check
     * and the parse use this path.
     */
    private static final String CONFIG_REGISTRY_FILE = "/WEB-INF/wsrp-producer-registry.xml";

    /**
     * Set by getInstance(ServletContext) and reset to null by destroyInternal when the context is
     * destroyed; until it is recreated, the no-argument getInstance returns null.
     */
    private static ProducerRegistry instance = null;

    // various config fields
    /**
     * Read limit for uploads, in bytes.
     */
    private int uploadReadLimit = 4096;

    /**
     * How long to wait for establishing a connection ?
     */
    private int connectionEstablishmentTimeoutMSecs = -1;
    /**
     * Defaults to 60000 ms (one minute) and is overwritten from the file each time it is parsed.
     */
    private int connectionTimeoutMSecs = 60000;
    private boolean isLocalProxyEnabled = false;
    /**
     * Maps template type names such as "default", "secureDefault" or "resource" to the template
     * strings read from the file; getUrlTemplate looks them up by type.
     */
    private Map<String, String> urlTemplates;
    /**
     * Static, so it is shared across instances; it is refreshed from the servlet context on each
     * load or reload and passed as the component key in adapter lookups.
     */
    private static String webappName;
    private ServletContext servletContext;
    /**
     * Producers from the last parse, keyed by handle; it is the fallback whenever the adapter is
     * absent or has nothing for a lookup.
     */
    private static Map<String, ProducerInfo> fileProducers = new HashMap<String, ProducerInfo>();
    private boolean sendUploadAsSeveralParts = false;
    private boolean offerExtensions = true;
    /**
     * Filled while parsing; when neither the file nor earlier parses supplied any entry, two
     * default types are added.
     */
    private List<String> rewriteMimeTypes;
    /**
     * Stays false unless the file sets it explicitly.
     */
    private boolean explicitlyReleaseSessions;
    /**
     * Null until a parse reads it; setResourceCookies can also change it.
     */
    private WsrpProducerRegistry.ResourceCookies.Enum resourceCookies;

    /**
     * Namespace remapping handed to VersioningXMLStreamReader, so a file written against the 8.0
     * schema namespace is parsed as if it used the 9.0 one.
     */
    private static Map<String, String> versionMap = new HashMap<String, String>(1);

    /**
     * The adpater interface to persistent storage for Producer configurations.
     */
    private ProducerRegistryAdapter registryAdapter = null;

    static
    {
        versionMap.put("http://www.bea.com/servers/weblogic/wsrp-producer-registry/8.0", "http://www.bea.com/servers/weblogic/wsrp-producer-registry/9.0");
    }

    /**
     * Private, so instances come only from getInstance(ServletContext). The adapter is created
     * here, before any parse, and may be null if its class cannot be loaded.
     */
    private ProducerRegistry(ServletContext servletContext)
    {
        // initialize internal maps and lists
        this.servletContext = servletContext;
        urlTemplates = new HashMap<String, String>();

        rewriteMimeTypes = new ArrayList<String>();

        // create the persistence adapter
        registryAdapter = createRegistryAdapter();
    }

    /**
     * Synchronized, so only one instance is created. The servlet context of the first caller is
     * kept and later arguments are ignored. Any Throwable from load is only written to debug
     * output, which leaves the instance with its default settings.
     */
    public static synchronized ProducerRegistry getInstance(ServletContext servletContext)
    {
        if (instance == null)
        {
            instance = new ProducerRegistry(servletContext);

            // load wsrp-producer-registry.xml
            try
            {
                instance.load();
            }
            catch (Throwable t)
            {
                debug.out(t);
            }
        }
        assert instance != null;
        return instance;
    }

    /**
     * Neither synchronized nor creating; returns null before the first getInstance(ServletContext)
     * call or after the context has been destroyed.
     */
    public static ProducerRegistry getInstance()
    {
        return instance;
    }

    /**
     * Registers a new lifecycle listener on each call. It then parses with fileChanged false, and
     * that value reaches the adapter's sync as its overwrite argument.
     */
    public void load() throws ServletException
    {
        synchronized (this)
        {
            // load wsrp-producer-registry.xml
            webappName = ServerAdapter.getWebAppName(servletContext);

            // add the servlet lifecycle listener so that the instance is dropped
            // when the servlet context is destroyed
            ServletLifecycleService.addServletLifecycleListener(servletContext, new ServletLifecycleListenerImpl());

            // When the registry file is absent, loading is skipped and all defaults stay in place.
            if (registryFileExists())
            {
                loadRegistry(false);
            }
        }
    }

    /**
     * Called only from the lifecycle listener's destroy.
     */
    private static void destroyInternal()
    {
        instance = null;
    }

    /**
     * Works like load, but registers no further listener and passes fileChanged true, which
     * reaches the adapter's sync as its overwrite argument.
     */
    public void reload()
    {
        synchronized (this)
        {
            // load wsrp-producer-registry.xml
            webappName = ServerAdapter.getWebAppName(servletContext);

            if (registryFileExists())
            {
                loadRegistry(true);
            }
        }
    }

    /**
     * getResource returns null when nothing is at the path; a MalformedURLException is also
     * treated as "file absent".
     */
    private boolean registryFileExists()
    {
        try
        {
            return servletContext.getResource(CONFIG_REGISTRY_FILE) != null;
        }
        catch (java.net.MalformedURLException e)
        {
            return false;
        }
    }

    /**
     * Writes most settings through the static instance rather than this. That works because
     * getInstance assigns instance before it calls load, so both refer to the same object during
     * any load or reload.
     */
    private void loadRegistry(boolean fileChanged)
    {
        InputStream is = null;
        try
        {
            is = servletContext.getResourceAsStream(CONFIG_REGISTRY_FILE);

            XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
            // External entities are turned off, so the parser does not pull in content from
            // outside the file.
            xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            XMLStreamReader reader = xmlInputFactory.createXMLStreamReader(is);
            VersioningXMLStreamReader versioningStreamReader = new VersioningXMLStreamReader(reader, versionMap);

            WsrpProducerRegistryDocument document;
            document = WsrpProducerRegistryDocument.Factory.parse(versioningStreamReader);
            // Validates the parsed document against the schema, using the web application name and
            // file path for reporting.
            DescriptorUtils.validate(ServerAdapter.getWebAppName(servletContext), CONFIG_REGISTRY_FILE, document);

            WsrpProducerRegistry wsrpProducerRegistry = document.getWsrpProducerRegistry();
            instance.uploadReadLimit = wsrpProducerRegistry.getUploadReadLimit();
            instance.connectionEstablishmentTimeoutMSecs = wsrpProducerRegistry.getConnectionEstablishmentTimeoutMsecs();

            // Only an explicit setting changes the field. Otherwise the prior value stays, and the
            // disabled notice is logged unless AlreadyHappened reports the
            // RELEASE_SESSIONS_DISABLED key as seen.
            if (wsrpProducerRegistry.isSetExplicitlyReleaseSessions())
            {
                instance.explicitlyReleaseSessions = wsrpProducerRegistry.getExplicitlyReleaseSessions();
            }
            else if (!AlreadyHappened.getInstance().alreadyHappened("RELEASE_SESSIONS_DISABLED"))
            {
                ConsumerLogger.releaseSessionsDisabled(webappName);
            }

            this.resourceCookies = wsrpProducerRegistry.getResourceCookies();

            instance.connectionTimeoutMSecs = wsrpProducerRegistry.getConnectionTimeoutMsecs();

            instance.isLocalProxyEnabled = wsrpProducerRegistry.getEnableLocalProxy();
            instance.sendUploadAsSeveralParts = wsrpProducerRegistry.getSendUploadAsSeveralParts();
            instance.offerExtensions = wsrpProducerRegistry.getOfferExtensions();
            // Producers are synced before the mime types and URL templates are read.
            refreshProducers(document, fileChanged, servletContext);

            if (wsrpProducerRegistry.isSetRewriteMimeTypes())
            {
                RewriteMimeTypesType rewriteMimeTypesType = wsrpProducerRegistry.getRewriteMimeTypes();
                String[] mimeTypes = rewriteMimeTypesType.getMimeTypeArray();
                for (String mimeType: mimeTypes)
                    instance.rewriteMimeTypes.add(mimeType);
            }

            if (instance.rewriteMimeTypes.size() == 0)
            {
                // we need at least 1 rewrite mime type
                instance.rewriteMimeTypes.add("text/*");
                instance.rewriteMimeTypes.add("application/x-javascript");

            }
                
            // Each entry's type enum is converted to a trimmed string and used as the map key, so
            // a later entry with the same type replaces an earlier one.
            UrlTemplateRef[] arr = wsrpProducerRegistry.getUrlTemplates().getUrlTemplateRefArray();

            for (UrlTemplateRef elem : arr)
            {
                instance.addUrlTemplate(elem.getType().toString().trim(), elem.getName());
            }
        }
        catch (XMLStreamException xse)
        {
            // Parse failures are logged and not rethrown. Fields assigned before the failure keep
            // their new values and the rest keep their previous ones.
            debug.out(xse);
            ConsumerLogger.logUnableToParseProducerRegistry(webappName, xse);
        }
        catch (XmlException xe)
        {
            debug.out(xe);
            ConsumerLogger.logUnableToParseProducerRegistry(webappName, xe);
        }
        finally
        {
            // The stream is closed whether parsing succeeds or fails; an error while closing is
            // only logged.
            try
            {
                if (is != null)
                    is.close();
            }
            catch (IOException ioe)
            {
                debug.out(ioe);
            }
        }
    }

    private void refreshProducers(WsrpProducerRegistryDocument document, boolean fileChanged, ServletContext servletContext)
    {
        WsrpProducerType[] producers = document.getWsrpProducerRegistry().getWsrpProducerArray();

        List<ProducerInfo> producerInfos = new ArrayList<ProducerInfo>(producers.length);

        HashMap<String, Map<String, Object>> producerProperties = new HashMap<String, Map<String, Object>>();

        // A new map is assigned rather than the old one being cleared. Producers removed from the
        // file drop out, and a read-only view handed out earlier by getAllProducers still shows
        // the previous set.
        fileProducers = new HashMap<String, ProducerInfo>();
        for (WsrpProducerType producer: producers)
        {
            ProducerInfo producerInfo = new ProducerInfo();
            producerInfo.setWsdlUrl(producer.getServiceUrls().getWsdlUrl());

            // The per-port service URLs are still copied below, but if any of them is set a notice
            // is logged for this producer handle.
            if (producer.getServiceUrls().isSetMarkupServiceUrl()
              || producer.getServiceUrls().isSetPortletManagementServiceUrl()
              || producer.getServiceUrls().isSetServiceDescriptionServiceUrl()
              || producer.getServiceUrls().isSetRegistrationServiceUrl())
            {
                ConsumerLogger.serviceUrlsNoLongerRequired(webappName, producer.getHandle());
            }

            producerInfo.setServiceDescriptionPortUrl(producer.getServiceUrls().getServiceDescriptionServiceUrl());
            producerInfo.setMarkupPortUrl(producer.getServiceUrls().getMarkupServiceUrl());
            producerInfo.setPortletManagementPortUrl(producer.getServiceUrls().getPortletManagementServiceUrl());
            producerInfo.setRegistrationPortUrl(producer.getServiceUrls().getRegistrationServiceUrl());

            producerInfo.setProducerHandle(producer.getHandle());
            producerInfo.setDescription(producer.getDescription());
            producerInfo.setVendor(producer.getVendor());

            if (producer.isSetRegistrationHandle())
                producerInfo.setRegistrationHandle(producer.getRegistrationHandle());

            producerInfo.setRegistrationState(producer.getRegistrationState());
            producerInfo.setRequiresRegistration(producer.getRequiresRegistration());
            // The init-cookie enum is converted through its string form into the CookieProtocol
            // enum.
            producerInfo.setCookieProtocol(CookieProtocol.Enum.forString(producer.getRequiresInitCookie().toString()));

            if (producer.isSetStoreRegistrationProperties())
                producerInfo.setStoreRegistrationProperties(producer.getStoreRegistrationProperties());

            // Registration properties are collected only when a registration handle is also set.
            // Values keep their typed form, and date-time values are stored through getTime() on
            // their value. Names are inserted in the order string, long, double, boolean,
            // date-time, so a name repeated across types keeps the last one.
            if (producer.isSetRegistrationHandle() && producer.isSetRegistrationProperties())
            {
                HashMap<String, Object> props = new HashMap<String, Object>();

                RegistrationProperties regProps = producer.getRegistrationProperties();

                StringProperty[] sProps = regProps.getStringPropertyArray();
                LongProperty[] lProps = regProps.getLongPropertyArray();
                DoubleProperty[] dProps = regProps.getDoublePropertyArray();
                BooleanProperty[] bProps = regProps.getBooleanPropertyArray();
                DateTimeProperty[] tProps = regProps.getDateTimePropertyArray();

                if (sProps != null)
                {
                    for (int i = 0; i < sProps.length; i++)
                    {
                        props.put(sProps[i].getName(), sProps[i].getValue());
                    }
                }

                if (lProps != null)
                {
                    for (int i = 0; i < lProps.length; i++)
                    {
                        props.put(lProps[i].getName(), lProps[i].getValue());
                    }
                }

                if (dProps != null)
                {
                    for (int i = 0; i < dProps.length; i++)
                    {
                        props.put(dProps[i].getName(), dProps[i].getValue());
                    }
                }

                if (bProps != null)
                {
                    for (int i = 0; i < bProps.length; i++)
                    {
                        props.put(bProps[i].getName(), bProps[i].getValue());
                    }
                }

                if (tProps != null)
                {
                    for (int i = 0; i < tProps.length; i++)
                    {
                        props.put(tProps[i].getName(), tProps[i].getValue().getTime());
                    }
                }

                // Keyed by producer handle; producers without collected properties get no entry.
                producerProperties.put(producerInfo.getProducerHandle(), props);
            }

            if (debug.ON)
            {
                debug.out("Producer [" + producerInfo.getProducerHandle() + "] registered.");
            }

            producerInfos.add(producerInfo);
            // If two producers in the file share a handle, the later one replaces the earlier one
            // in this map, while producerInfos keeps both for the sync.
            fileProducers.put(producerInfo.getProducerHandle(), producerInfo);
        }

        // sync the producers with the registry adapter
        try
        {
            // The adapter sync runs as the kernel identity through runAs. A
            // PrivilegedActionException is only logged, and fileProducers stays populated either
            // way.
            SecurityServiceManager.runAs(getKernelId(),
                    getKernelId(),
                    new AddOrUpdateProducerAction(producerInfos,
                            fileChanged,
                            ServerAdapter.getWebAppName(servletContext),
                            registryAdapter,
                            producerProperties));
        }
        catch (PrivilegedActionException e)
        {
            debug.out(e);
        }
    }

    /**
     * Asks the adapter first, using the handle and webappName. The file map answers when there is
     * no adapter or the adapter returns null for the handle.
     */
    public ProducerInfo getProducerInfo(String producerHandle)
    {
        ProducerInfo producerInfo = null;

        if (registryAdapter != null)
        {
            producerInfo = registryAdapter.getProducer(producerHandle, webappName);
        }

        if (producerInfo == null)
        {
            // get from the file
            producerInfo = fileProducers.get(producerHandle);
        }

        return producerInfo;
    }

    /**
     * Returns the adapter's map when it is non-empty, and the file map otherwise. For example, an
     * adapter reporting zero producers, or no adapter at all, yields the file's producers. The
     * result is wrapped read-only.
     */
    public Map getAllProducers()
    {
        Map<String, ProducerInfo> producers = null;

        if (registryAdapter != null)
        {
            producers = registryAdapter.getAllProducers(webappName);
        }
        else
        {
            producers = new HashMap<String, ProducerInfo>();
        }

        if (producers.size() == 0)
        {
            producers = fileProducers;
        }

        return Collections.unmodifiableMap(producers);
    }

    public int getUploadReadLimit()
    {
        return uploadReadLimit;
    }

    public int getConnectionEstablishmentTimeout()
    {
        return connectionEstablishmentTimeoutMSecs;
    }

    public boolean isExplicitlyReleaseSessions()
    {
        return explicitlyReleaseSessions;
    }

    public int getConnectionTimeout()
    {
        return connectionTimeoutMSecs;
    }

    public boolean isLocalProxyEnabled()
    {
        return isLocalProxyEnabled;
    }

    public boolean isSendUploadAsSeveralParts()
    {
        return sendUploadAsSeveralParts;
    }

    public boolean getOfferExtensions()
    {
        return offerExtensions;
    }

    /**
     * Maps a URL kind and the secure flag to a template type, so "render" with isSecure true
     * becomes "secureRender". Any other kind stays "default", even when isSecure is true.
     */
    public GenericURL getUrlTemplate(String urlType, boolean isSecure, HttpServletRequest request, HttpServletResponse response)
    {
        String templateType = "default";

        if (isSecure)
        {
            if (urlType.equals("blockingAction"))
                templateType = "secureBlockingAction";
            else if (urlType.equals("resource"))
                templateType = "secureResource";
            else if (urlType.equals("render"))
                templateType = "secureRender";
            else if (urlType.equals("standalone"))
                templateType = "secureStandalone";
        }
        else
        {
            if (urlType.equals("blockingAction"))
                templateType = "blockingAction";
            else if (urlType.equals("resource"))
                templateType = "resource";
            else if (urlType.equals("render"))
                templateType = "render";
            else if (urlType.equals("standalone"))
                templateType = "standalone";
        }

        return getUrlTemplate(templateType, request, response);
    }

    /**
     * Returns a GenericURL that must be used as a template.
     */
    public GenericURL getUrlTemplate(String templateType, HttpServletRequest request, HttpServletResponse response)
    {
        // A missing secure type falls back to "secureDefault" and then to "default"; a missing
        // non-secure type goes straight to "default". With only "default" configured,
        // "secureRender" gets the default template, yet the URL built below still uses https.
        String template = urlTemplates.get(templateType);
        if (template == null)
        {
            // try fallback to the default default ;-)
            if (templateType.equals("secureBlockingAction") ||
                templateType.equals("secureResource") ||
                templateType.equals("secureRender") ||
                templateType.equals("secureStandalone"))
            {
                template = urlTemplates.get("secureDefault");
            }
            if (template == null)
            {
                template = urlTemplates.get("default");
            }
        }

        assert template != null;

        String contextPath = request.getContextPath();
        GenericURL url;
        // The URL class and scheme depend on the requested type, not on which template the lookup
        // found. Ten type names are handled.
        if (templateType.equals("default") ||
            templateType.equals("blockingAction") ||
            templateType.equals("render"))
        {
            url = PostbackURL.createPostbackURL(request, response);
            url.setScheme("http");
        }
        else if (templateType.equals("resource"))
        {
            url = ResourceURL.createResourceURL(request, response);
            addResourceParams(url, contextPath);
            url.setPath(contextPath);  // remove the default path => we will never use it (resource)
            url.setScheme("http");
        }
        else if (templateType.equals("standalone"))
        {
            url = StandalonePortletURL.createStandalonePortletURL(request, response);
            url.setScheme("http");
        }
        else if (templateType.equals("secureDefault") ||
            templateType.equals("secureBlockingAction") ||
            templateType.equals("secureRender"))
        {
            url = PostbackURL.createPostbackURL(request, response);
            url.setScheme("https");
        }
        else if (templateType.equals("secureResource"))
        {
            url = ResourceURL.createResourceURL(request, response);
            addResourceParams(url, contextPath);
            url.setPath(contextPath);  // remove the default path => we will never use it (resource)
            url.setScheme("https");
        }
        else if (templateType.equals("secureStandalone"))
        {
            url = StandalonePortletURL.createStandalonePortletURL(request, response);
            url.setScheme("https");
        }
        else
        {
            // Reached for any type name outside the ten above, for example when a caller passes an
            // unrecognized name directly to this overload.
            throw new IllegalStateException(ConsumerExceptionTextFormatter.getInstance().urlTemplateTypeUnsupported(templateType));
        }

        url.setForcedAmpForm(false);
        url.setTemplate(template);

        return url;
    }

    /**
     * Records the portal URL's path as the _portlet.portalUrl parameter, with path parameters
     * removed. For example, "/portal/app.portal;jsessionid=ABC" becomes "/portal/app.portal". The
     * callers invoke this before replacing the URL path with the context path, so the original
     * path is what gets captured.
     */
    private void addResourceParams(GenericURL url, String contextPath)
    {
        try
        {
            URL u = new URL(url.toString(true));
            String path = u.getPath();
            int semiColon = path.indexOf(';');
            if (semiColon != -1)
            {
                // strip off path parameters such as jsessionid
                path = path.substring(0, semiColon);
            }
            assert path.startsWith(contextPath) : "The Portal's path [" + path + "] must start with the context path [" + contextPath + "]";
            url.addParameter("_portlet.portalUrl", path);
        }
        catch (MalformedURLException e)
        {
            debug.out("Unable to parse url: " + url, e);
        }
    }

    /**
     * A later put with the same type replaces the earlier template.
     */
    private void addUrlTemplate(String type, String value)
    {
        if (urlTemplates == null)
            urlTemplates = new HashMap<String, String>();
        urlTemplates.put(type, value);
    }

    /**
     * Returns the live field, not a copy, so changes made by callers affect the registry.
     */
    public List<String> getRewritingMimeTypes()
    {
        return rewriteMimeTypes;
    }

    /**
     * Kernel identity used for the adapter sync, fetched on first use by getKernelId.
     */
    private static AuthenticatedSubject kernelId = null;

    /**
     * Syncs the producers read from the registry file with the registry adapter,
     * in a privileged manner.
     */
    private static final class AddOrUpdateProducerAction
            implements PrivilegedExceptionAction
    {
        private List<ProducerInfo> producers = null;
        private String webappName = null;
        private boolean fileChanged = false;
        private ProducerRegistryAdapter registryAdapter = null;
        private Map<String, Map<String, Object>> producerProperties = null;

        AddOrUpdateProducerAction(List<ProducerInfo> producers, boolean fileChanged, String webappName, ProducerRegistryAdapter registryAdapter, Map<String, Map<String, Object>> producerProperties)
        {
            this.producers = producers;
            this.fileChanged = fileChanged;
            this.webappName = webappName;
            this.registryAdapter = registryAdapter;
            this.producerProperties = producerProperties;
        }

        /**
         * When there is no adapter the sync is skipped; the action returns null in both cases.
         */
        public Object run()
        {
            if (registryAdapter != null)
                registryAdapter.sync(producers, webappName, fileChanged, producerProperties);
            return null;
        }
    }

    /**
     * Fetched through doPrivileged when the field is still null, then cached in the static field
     * for later calls.
     */
    private static AuthenticatedSubject getKernelId()
    {
        if (kernelId == null)
        {
            PrivilegedAction kernelIdentityAction = PrivilegedActions.getKernelIdentityAction();
            kernelId = (AuthenticatedSubject)AccessController.doPrivileged(kernelIdentityAction);
        }
        return kernelId;
    }

    /**
     * Drops the registry instance when the servlet context is destroyed.
     */
    private static final class ServletLifecycleListenerImpl
            extends ServletLifecycleListener
    {
        private static final long serialVersionUID = 1L;


        /**
         * Clearing the singleton makes the next getInstance(ServletContext) build and load a fresh
         * instance.
         */
        public void destroy(ServletContext servletContext)
        {
            ProducerRegistry.destroyInternal();
        }
    }

    /**
     * Loads the adapter by class name through reflection. If the class is missing or cannot be
     * instantiated, the failure is logged and null is returned; lookups then rely only on the file
     * producers, and the sync is skipped.
     */
    private ProducerRegistryAdapter createRegistryAdapter()
    {
        ProducerRegistryAdapter instance = null;
        try
        {
            instance = (ProducerRegistryAdapter)Class.forName("com.bea.wsrp.consumer.registry.DbProducerRegistryAdapter").newInstance();
        }
        catch (ClassNotFoundException cnfe)
        {
            debug.out(cnfe);
        }
        catch (IllegalAccessException iae)
        {
            debug.out(iae);
        }
        catch (InstantiationException ie)
        {
            debug.out(ie);
        }
        return instance;
    }

    /**
     * Null until the file has been parsed or setResourceCookies has been called.
     */
    public WsrpProducerRegistry.ResourceCookies.Enum getResourceCookies()
    {
        return resourceCookies;
    }

    public void setResourceCookies(WsrpProducerRegistry.ResourceCookies.Enum resourceCookiesScheme)
    {
        resourceCookies = resourceCookiesScheme;
    }
}
