/*
 * Holds the web application's portal settings in one lazily created, process-wide instance that is
 * filled from /WEB-INF/netuix-config.xml. loadDescriptor stores the servlet context, resolves the
 * webapp name once, and can dump the file to a debug channel. It then opens the resource and hands
 * the stream to loadConfig, which parses it with XMLBeans, validates it when the validation flag
 * is on, and copies each element that is present into instance fields; fields whose elements are
 * absent keep their initializer values. Afterwards loadDescriptor computes the production-mode
 * flag and obtains or creates the URL templates factory. The getters only read what those two
 * steps left behind, and the window state and mode lookups resolve a stored LocalizedDescriptor
 * against the caller's locale enumeration.
 */
package com.bea.netuix.servlets.manager;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.servlets.controls.window.WindowCapabilities;
import com.bea.netuix.servlets.manager.types.netuix_config.AltTextDocument;
import com.bea.netuix.servlets.manager.types.netuix_config.ControlStateLocationDocument;
import com.bea.netuix.servlets.manager.types.netuix_config.CustomizationDocument;
import com.bea.netuix.servlets.manager.types.netuix_config.LocalizationDocument;
import com.bea.netuix.servlets.manager.types.netuix_config.TreeOptimizationConfigDocument;
import com.bea.netuix.servlets.manager.types.netuix_config.ValidationDocument;
import com.bea.netuix.servlets.manager.types.netuix_config.WeblogicPortalAppDocument;
import com.bea.netuix.servlets.manager.types.netuix_config.WindowModeDocument;
import com.bea.netuix.servlets.manager.types.netuix_config.WindowStateDocument;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.netuix.servlets.util.ValidationFlag;
import com.bea.netuix.util.ThrowServletException;
import com.bea.p13n.util.debug.Debug;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.beehive.netui.core.urltemplates.URLTemplate;
import org.apache.beehive.netui.core.urltemplates.URLTemplatesFactory;
import org.apache.beehive.netui.pageflow.PageFlowUtils;
import org.apache.beehive.netui.util.config.ConfigUtil;
import org.apache.beehive.netui.util.config.bean.UrlConfig;

/**
 * Holder for descriptor information about a WebApp.
 */
public class AppDescriptor {
    /**
     * Template group that getJPFUrlTemplateRef searches when mapping a page flow URI to a template
     * name.
     */
    public static final String DEFAULT_JPF_URL_GROUP = "default-url-templates";
    /**
     * Initial value of lafUrlGroup, which is the group getLAFUrlTemplateRef searches for
     * look-and-feel page flows.
     */
    public static final String DEFAULT_LAF_URL_GROUP = "lookandfeel-url-templates";

    /**
     * Web-app-relative resource path that loadDescriptor opens for both the debug dump and the
     * real parse, and that it passes to the missing-file and malformed-file log messages.
     */
    private static final String NETUIX_CONFIG_FILE_PATH = "/WEB-INF/netuix-config.xml";

    protected static Debug debug = Debug.getInstance(AppDescriptor.class);
    /**
     * Separate debug channel whose name is the class name plus ".netuix-config"; when it is on,
     * loadDescriptor writes the whole config file to it before parsing.
     */
    protected static Debug debugNetuixConfig = Debug.getInstance(AppDescriptor.class.getName()+".netuix-config");
    /**
     * Stays false until loadProductionModeFlag runs at the end of loadDescriptor, so reads made
     * before that see false.
     */
    private boolean isProductionModeEnabled;

    /**
     * Used here only as the context name in descriptor log messages; it starts empty, and any
     * caller can assign it because it is public and static.
     */
    public static String contextName = "";

    /**
     * Created on the first getInstance call and never replaced, so every static method in this
     * class works on this one object.
     */
    private static AppDescriptor instance = null;

    /**
     * Map from window state name to LocalizedDescriptor; loadConfig puts entries by name, so a
     * later load overwrites entries with the same name and keeps all others.
     */
    private Map localizedStateDescriptors;
    /**
     * Same layout as localizedStateDescriptors, keyed by window mode name.
     */
    private Map localizedModeDescriptors;
    /**
     * Stays true unless a tree-compression element is present.
     */
    private boolean treeCompressionEnabled = true;
    private ServletContext servletContext;
    private boolean customizationEnabled = true;
    /**
     * Also reapplied by loadConfig when a customization element exists without a
     * reload-database-on-redeploy child.
     */
    private static final boolean DEFAULT_reloadDatabaseOnRedeploy = false;
    private boolean reloadDatabaseOnRedeploy = DEFAULT_reloadDatabaseOnRedeploy;
    /**
     * Remains null unless a customization element is present; then it holds one entry per
     * exclude-dir, and is an empty array when there are none.
     */
    private String [] excludedScanningDirs = null;
    @Deprecated
    private boolean netuiEnabled = true;
    /**
     * Changed only by the validation element's include-files child.
     */
    private boolean pincValidate = true;
    /**
     * Changed only by the validation element's dot-files child.
     */
    private boolean dotfileValidate = true;
    private boolean entitlementsEnabled = true;
    private static final int DEFAULT_CONTROL_RESOURCE_CACHE_SIZE = 300;
    /**
     * Defaults to 300 and is replaced only when entitlements sets control-resource-cache-size.
     */
    private int controlResourceCacheSize = DEFAULT_CONTROL_RESOURCE_CACHE_SIZE;
    private boolean localizationEnabled = true;
    /**
     * Starts as the JVM default locale; loadConfig replaces it when a localization element exists,
     * and it becomes the fallback locale of every LocalizedDescriptor built afterwards.
     */
    private Locale locale;
    private String localeProvider;

    /**
     * Documented values for preferenceMaster; loadConfig stores the config enum's toString instead
     * of choosing among these constants.
     */
    public static final String PREFERENCE_MASTER_BOTH = "both";
    public static final String PREFERENCE_MASTER_FILE = "file";
    public static final String PREFERENCE_MASTER_DATABASE = "database";

    /**
     * Starts true, but once a customization element is present it becomes true only if
     * propagate-preferences-on-deploy is also present.
     */
    private boolean propagatePreferences = true;
    private boolean propagateToInstances = false;
    /**
     * Kept at "both" unless propagate-preferences-on-deploy supplies a master value.
     */
    private String  preferenceMaster = PREFERENCE_MASTER_BOTH;

    /**
     * Default class name, replaced by the trimmed preferences-spi-class value when customization
     * provides one.
     */
    private String preferencesSpiClass = "com.bea.portlet.prefs.spi.DefaultPreferenceStore";
    /**
     * Null unless customization provides proxy-portlet-state-manager-spi-class, and the value is
     * trimmed before it is stored.
     */
    private String proxyPortletStateManagerSpiClass;
    /**
     * Null until loadDescriptor assigns it, and every URL template lookup below dereferences it,
     * so those calls depend on loadDescriptor having run first.
     */
    private URLTemplatesFactory urlTemplatesFactory = null;
    private static final boolean DEFAULT_HTML_AMP_ENTITY = true;
    /**
     * Null means no override, and isHtmlAmpEntity then asks the Beehive URL config instead.
     */
    private Boolean htmlAmpEntityOverride = null;

    private String lafUrlGroup = DEFAULT_LAF_URL_GROUP;
    /**
     * Reassigned on every loadConfig call, so a load without a notifications element resets it to
     * false.
     */
    private boolean notificationEventDelivery = false;

    private boolean servletFiltersForSkeletonJspsEnabled = false;

    /**
     * Names returned by getDefaultStateLocation; loadConfig picks one according to which
     * control-state-location child is set.
     */
    public static final String CONSERVATIVE_STATE_LOCATION = "CONSERVATIVE-SESSION";
    public static final String SESSION_STATE_LOCATION = "SESSION";
    public static final String URL_STATE_LOCATION = "URL";
    public static final String COOKIE_STATE_LOCATION = "COOKIE";

    /**
     * Each reader/writer pair puts the reader at index 0 and the writer at index 1, and loadConfig
     * uses them as fallbacks when the config omits a class name.
     */
    public static final String[] CONSERVATIVE_SESSION_READER_WRITER_CLASS_NAMES = {
        "com.bea.netuix.state.ConservativeSessionStateReader",
        "com.bea.netuix.state.ConservativeSessionStateWriter"
    };

    public static final String[] SESSION_READER_WRITER_CLASS_NAMES = {
        "com.bea.netuix.state.SessionStateReader",
        "com.bea.netuix.state.SessionStateWriter"
    };
    public static final String[] URL_READER_WRITER_CLASS_NAMES = {
        "com.bea.netuix.state.URLStateReader",
        "com.bea.netuix.state.URLStateWriter"
    };
    public static final String[] COOKIE_READER_WRITER_CLASS_NAMES = {
        "com.bea.netuix.state.CookieStateReader",
        "com.bea.netuix.state.CookieStateWriter"
    };

    /**
     * Session storage with the session reader and writer is the setup used when no
     * control-state-location element exists.
     */
    private String defaultStateLocation = SESSION_STATE_LOCATION;
    private boolean defaultStatePersistenceEnabled = false;
    private String controlStateReaderClassName = SESSION_READER_WRITER_CLASS_NAMES[0];
    private String controlStateWriterClassName = SESSION_READER_WRITER_CLASS_NAMES[1];
    /**
     * Defaults to 1024 and is replaced only when the URL location is chosen, using that element's
     * max-length.
     */
    private int maxUrlStateLength = 1024;
    /**
     * Defaults to -1 and is changed only by the cookie branch, which stores the expires value or
     * Integer.MAX_VALUE when expires is absent.
     */
    private int defaultStateExpiresSeconds = -1;
    /**
     * Defaults to 403 and is replaced by entitlements' desktop-not-entitled-error-code when that
     * element is set.
     */
    private int desktopEntitlementErrorCode = 403;
    /**
     * Resolved once in loadDescriptor, and used in log messages for invalid config and for a
     * failed URL templates factory.
     */
    private String webappName = null;// webapp name is unknown initially

    /**
     * Null unless weblogic-portal-application contains default-encoding.
     */
    private String defaultEncoding = null;

    private static final boolean DEFAULT_NOTIFICATION_EVENT_DELIVERY = false;

    /**
     * Retrieves whether to optimize the tree on the first request
     * @return whether to optimize the tree on the first request
     */
    public boolean isOptimizeTreeFirstRequest() {
        return optimizeTreeFirstRequest;
    }

    /**
     * Defaults to false, and only tree-optimization-config with optimize-first-request can set it.
     */
    private boolean optimizeTreeFirstRequest = false;

    /*
     * Private constructor; use getInstance()
     */
    private AppDescriptor() {
        // Both maps start with capacity 4; loadConfig always adds the built-in normal state and
        // view mode, followed by any states and modes from the config.
        localizedStateDescriptors = new HashMap(4);
        localizedModeDescriptors = new HashMap(4);
        // Same default that loadConfig falls back to when localization is present but has no
        // default-locale.
        locale = Locale.getDefault();
    }

    public boolean isCustomizationEnabled() {
        return customizationEnabled;
    }

    /**
     *
     * @exclude
     */
    public String [] getExcludedScanningDirs() {
        return excludedScanningDirs;
    }

    public boolean isTreeCompressionEnabled() {
        return treeCompressionEnabled;
    }

    public boolean isReloadDatabaseOnRedeploy() {
        return reloadDatabaseOnRedeploy;
    }

    @Deprecated
    public boolean isNetuiEnabled() {
        return netuiEnabled;
    }

    public boolean isPincValidationEnabled() {
        return pincValidate;
    }

    public boolean isDotfileValidationEnabled() {
        return dotfileValidate;
    }

    public boolean isEntitlementsEnabled() {
        return entitlementsEnabled;
    }

    public boolean isLocalizationEnabled() {
        return localizationEnabled;
    }

    public Locale getDefaultLocale() {
        return locale;
    }

    public String getLocaleProvider() {
        return localeProvider;
    }

    public String getDefaultStateLocation() {
        return defaultStateLocation;
    }

    public boolean isStatePersistenceEnabled() {
        return defaultStatePersistenceEnabled;
    }

    public void setStatePersistenceEnabled(boolean value) {
        defaultStatePersistenceEnabled = value;
    }

    public String getControlStateReaderClassName() {
        return controlStateReaderClassName;
    }

    public String getControlStateWriterClassName() {
        return controlStateWriterClassName;
    }

    public int getDefaultStateExpiresSeconds() {
        return defaultStateExpiresSeconds;
    }

    public int getDesktopEntitlementErrorCode() {
        return desktopEntitlementErrorCode;
    }

    public int getControlResourceCacheSize() {
        return controlResourceCacheSize;
    }

    public int getMaxUrlStateLength() {
        return maxUrlStateLength;
    }

    public boolean getPropagatePreferences() {
        return propagatePreferences;
    }

    public String getPreferencesSpiClass() {
        return preferencesSpiClass;
    }

    /**
     * Returns the name of the class implementing ProxyPortletStateManager
     */
    public String getProxyPortletStateManagerSpiClass() {
        return proxyPortletStateManagerSpiClass;
    }

    public boolean getPropagatePreferencesToInstances() {
        return propagateToInstances;
    }

    /**
     * Returns identifier string of master store for preferences.
     * See available PREFERENCE_MASTER_* strings for possible values.
     */
    public String getPreferenceMaster() {
        return preferenceMaster;
    }

    public boolean isServletFiltersForSkeletonJspsEnabled() {
        return servletFiltersForSkeletonJspsEnabled;
    }
    /**
     * @exclude
     */
    public boolean  isNotificationEventDeliveryEnabled() {
        return notificationEventDelivery;
    }

    /**
     * Returns one descriptor per stored state name, each resolved by its LocalizedDescriptor
     * against the given locales; array order follows HashMap iteration, not config order.
     */
    public StateDescriptor[] getSupportedStates(Enumeration locales) {

        // Array sized to the map, so it always has at least one entry once loadConfig has added
        // the normal state.
        StateDescriptor[] stateDescriptors = new StateDescriptor[localizedStateDescriptors.values().size()];
        Iterator it = localizedStateDescriptors.values().iterator();
        int i = 0;
        while (it.hasNext()) {
            LocalizedDescriptor localizedStateDescriptor = (LocalizedDescriptor)it.next();
            stateDescriptors[i++] = (StateDescriptor)localizedStateDescriptor.getDescriptor(locales);
        }
        return stateDescriptors;
    }

    /**
     * Returns null when no state with that name was loaded; otherwise returns the variant that
     * LocalizedDescriptor chooses for the locales.
     */
    public StateDescriptor getStateDescriptor(Enumeration locales, String name) {
        LocalizedDescriptor localizedStateDescriptor = (LocalizedDescriptor)localizedStateDescriptors.get(name);
        if (localizedStateDescriptor != null) {
            return (StateDescriptor)localizedStateDescriptor.getDescriptor(locales);
        }
        return null;
    }

    /**
     * Mirrors getSupportedStates for window modes, including the HashMap iteration order.
     */
    public ModeDescriptor[] getStandardModes(Enumeration locales) {

        ModeDescriptor[] modeDescriptors = new ModeDescriptor[localizedModeDescriptors.values().size()];
        Iterator it = localizedModeDescriptors.values().iterator();
        int i = 0;
        while (it.hasNext()) {
            LocalizedDescriptor localizedModeDescriptor = (LocalizedDescriptor)it.next();
            modeDescriptors[i++] = (ModeDescriptor)localizedModeDescriptor.getDescriptor(locales);
        }
        return modeDescriptors;
    }

    /**
     * Returns null for an unknown mode name.
     */
    public ModeDescriptor getModeDescriptor(Enumeration locales, String name) {
        LocalizedDescriptor localizedModeDescriptor = (LocalizedDescriptor)localizedModeDescriptors.get(name);
        if (localizedModeDescriptor != null) {
            return (ModeDescriptor)localizedModeDescriptor.getDescriptor(locales);
        }
        return null;
    }

    /**
     * Works only after loadDescriptor, because urlTemplatesFactory is null until then.
     */
    public URLTemplate getUrlTemplate(String name) {
        return urlTemplatesFactory.getURLTemplate(name);
    }

    /**
     * @exclude
     */
    public String getJPFUrlTemplateRef(String pageFlowURI) {
        // Looks up, in the default page flow group, the template name that refers to this page
        // flow URI.
        return urlTemplatesFactory.getTemplateNameByRef(DEFAULT_JPF_URL_GROUP, pageFlowURI);
    }

    /**
     * @exclude
     */
    public String getJavaPortletUrlTemplateRef(String portletUri) {
        // Uses the fixed group "java-portlet-templates", which has no field or constant in this
        // class.
        return urlTemplatesFactory.getTemplateNameByRef("java-portlet-templates", portletUri);
    }

    /**
     * @exclude
     */
    public String getLAFUrlTemplateRef(String lookAndFeelJpf) {
        // Uses lafUrlGroup, which starts as DEFAULT_LAF_URL_GROUP.
        return urlTemplatesFactory.getTemplateNameByRef(lafUrlGroup, lookAndFeelJpf);
    }

    /**
     * @exclude Returns whether to use the &amp; HTML entity for URL links instead of '&' the character
     * of the values of URL query parameters.
     *
     * @return whether to use the &amp; HTML entity
     */
    public boolean isHtmlAmpEntity() {
        // Precedence is the override field first, then the Beehive UrlConfig, then true.
        boolean ampEntity = DEFAULT_HTML_AMP_ENTITY;

        if ( htmlAmpEntityOverride != null ) {
            ampEntity = ( htmlAmpEntityOverride ).booleanValue();
        }
        else {
            try {
                // ConfigUtil.getConfig can throw IllegalStateException, and the catch below keeps
                // the default true in that case.
                UrlConfig urlConfig =ConfigUtil.getConfig().getUrlConfig();
                     
                assert urlConfig != null : "UrlConfig should never be null.";

                ampEntity = urlConfig.isHtmlAmpEntity();
            }
            catch (IllegalStateException e) {
                // assume the default
            }
        }

        return ampEntity;
    }

    /**
     * &lt;default-encoding&gt; value from netuix-config.xml's &lt;weblogic-portal-application&gt;
     */
    public String getDefaultEncoding(){
        return defaultEncoding;
    }

    /**
     * Lazy creation; the first caller builds the instance and every later call returns that same
     * object.
     */
    public static AppDescriptor getInstance() {
        if (instance==null) {
            instance = new AppDescriptor();
        }
        return instance;

    }

    /*
     * Parses netuix-config.xml and copies its settings into the singleton instance
     */
    protected static boolean loadConfig(InputStream in)
            throws XmlException, IOException {
        // Becomes false only when validation is enabled and fails; the settings below are still
        // copied in that case.
        boolean returnValue = true;

        WeblogicPortalAppDocument descDocument = WeblogicPortalAppDocument.Factory
                .parse(in);

        WeblogicPortalAppDocument.WeblogicPortalApp wlPortalApp = descDocument
                .getWeblogicPortalApp();

        // Every setting below is written into the singleton, so a second load overlays the first
        // instead of starting from fresh defaults.
        AppDescriptor descriptorInstance = getInstance();

        // Reads the servlet context that loadDescriptor stores before calling this method.
        if (ValidationFlag.isValidationEnabled(getInstance().servletContext)) {
            ArrayList errList = new ArrayList();
            // The error listener collects each validation error into errList so that each one can
            // be logged on its own.
            XmlOptions options = new XmlOptions();
            options.setErrorListener(errList);
            boolean xmlOK = wlPortalApp.validate(options);

            if ( !xmlOK ) {
                NetUIxLoggerFactory.getLogger().invalidNetuixConfig(getInstance().webappName);
                for (int i = 0; i < errList.size(); i++){
                    NetUIxLoggerFactory.getLogger().netuixConfigValidationError(errList.get(i).toString());
                }
                returnValue = false;
            }
        }

        // Only the first set child is used, checked in this order: session, conservative-session,
        // url, cookie. Each branch sets the location name and the reader and writer class names.
        if (wlPortalApp.isSetControlStateLocation()) {
            ControlStateLocationDocument.ControlStateLocation controlStateLocation = wlPortalApp.getControlStateLocation();

            if (controlStateLocation.isSetSession()) {
                descriptorInstance.defaultStateLocation = SESSION_STATE_LOCATION;

                ControlStateLocationDocument.ControlStateLocation.Session session = controlStateLocation.getSession();

                // The persistence flag is set only in the session branch; the other branches leave
                // its previous value.
                descriptorInstance.defaultStatePersistenceEnabled = session.getPersistenceEnabled();

                // Any class name missing from the config falls back to the matching default pair,
                // so switching locations between loads also resets the classes.
                if (session.isSetReaderClassName()) {
                    descriptorInstance.controlStateReaderClassName = session.getReaderClassName();
                }
                else {
                    descriptorInstance.controlStateReaderClassName = SESSION_READER_WRITER_CLASS_NAMES[0];
                }

                if (session.isSetWriterClassName()) {
                    descriptorInstance.controlStateWriterClassName = session.getWriterClassName();
                }
                else {
                    descriptorInstance.controlStateWriterClassName = SESSION_READER_WRITER_CLASS_NAMES[1];
                }
            }
            else if (controlStateLocation.isSetConservativeSession()) {
                descriptorInstance.defaultStateLocation = CONSERVATIVE_STATE_LOCATION;

                ControlStateLocationDocument.ControlStateLocation.ConservativeSession conservativeSession =
                    controlStateLocation.getConservativeSession();

                if (conservativeSession.isSetReaderClassName()) {
                    descriptorInstance.controlStateReaderClassName = conservativeSession.getReaderClassName();
                }
                else {
                    descriptorInstance.controlStateReaderClassName = CONSERVATIVE_SESSION_READER_WRITER_CLASS_NAMES[0];
                }

                if (conservativeSession.isSetWriterClassName()) {
                    descriptorInstance.controlStateWriterClassName = conservativeSession.getWriterClassName();
                }
                else {
                    descriptorInstance.controlStateWriterClassName = CONSERVATIVE_SESSION_READER_WRITER_CLASS_NAMES[1];
                }
            }
            else if (controlStateLocation.isSetUrl()) {
                descriptorInstance.defaultStateLocation = URL_STATE_LOCATION;
                // max-length is a BigInteger turned into an int; for example, a value of 2048
                // becomes maxUrlStateLength 2048.
                descriptorInstance.maxUrlStateLength = controlStateLocation.getUrl().getMaxLength().intValue();

                ControlStateLocationDocument.ControlStateLocation.Url url = controlStateLocation.getUrl();

                if (url.isSetReaderClassName()) {
                    descriptorInstance.controlStateReaderClassName = url.getReaderClassName();
                }
                else {
                    descriptorInstance.controlStateReaderClassName = URL_READER_WRITER_CLASS_NAMES[0];
                }

                if (url.isSetWriterClassName()) {
                    descriptorInstance.controlStateWriterClassName = url.getWriterClassName();
                }
                else {
                    descriptorInstance.controlStateWriterClassName = URL_READER_WRITER_CLASS_NAMES[1];
                }
            }
            else if (controlStateLocation.isSetCookie()) {
                descriptorInstance.defaultStateLocation = COOKIE_STATE_LOCATION;

                ControlStateLocationDocument.ControlStateLocation.Cookie cookie = controlStateLocation.getCookie();

                // When expires is absent, defaultStateExpiresSeconds becomes Integer.MAX_VALUE
                // rather than keeping -1.
                BigInteger expires = cookie.getExpires();

                if (expires != null) {
                    descriptorInstance.defaultStateExpiresSeconds = expires.intValue();
                }
                else {
                    descriptorInstance.defaultStateExpiresSeconds = Integer.MAX_VALUE;
                }

                if (cookie.isSetReaderClassName()) {
                    descriptorInstance.controlStateReaderClassName = cookie.getReaderClassName();
                }
                else {
                    descriptorInstance.controlStateReaderClassName = COOKIE_READER_WRITER_CLASS_NAMES[0];
                }

                if (cookie.isSetWriterClassName()) {
                    descriptorInstance.controlStateWriterClassName = cookie.getWriterClassName();
                }
                else {
                    descriptorInstance.controlStateWriterClassName = COOKIE_READER_WRITER_CLASS_NAMES[1];
                }
            }
        }

        if (wlPortalApp.isSetCustomization()) {
            descriptorInstance.customizationEnabled = wlPortalApp.getCustomization().getEnable();

            // For example, a customization element without propagate-preferences-on-deploy sets
            // this to false, even though the field starts as true.
            descriptorInstance.propagatePreferences = (wlPortalApp.getCustomization().getPropagatePreferencesOnDeploy() != null);

            if (wlPortalApp.getCustomization().getPropagatePreferencesOnDeploy() != null){
                descriptorInstance.propagateToInstances = wlPortalApp.getCustomization().getPropagatePreferencesOnDeploy().getPropagateToInstances();
                // The master value is stored as its string form, so getPreferenceMaster returns
                // whatever text the enum produces.
                descriptorInstance.preferenceMaster = wlPortalApp.getCustomization().getPropagatePreferencesOnDeploy().getMaster().toString();
            }else{
                descriptorInstance.propagateToInstances = false;
            }
            if (wlPortalApp.getCustomization().getReloadDatabaseOnRedeploy() != null){
                descriptorInstance.reloadDatabaseOnRedeploy = wlPortalApp.getCustomization().getReloadDatabaseOnRedeploy().getReload();
            } else {
                descriptorInstance.reloadDatabaseOnRedeploy = DEFAULT_reloadDatabaseOnRedeploy;
            }


            if (wlPortalApp.getCustomization().getPreferencesSpiClass() != null){
                descriptorInstance.preferencesSpiClass = wlPortalApp.getCustomization().
                        getPreferencesSpiClass().trim();
            }

            if(wlPortalApp.getCustomization().getProxyPortletStateManagerSpiClass() != null){
                descriptorInstance.proxyPortletStateManagerSpiClass =
                        wlPortalApp.getCustomization().getProxyPortletStateManagerSpiClass().trim();
            }
            
            // The array is rebuilt on each load with one slot for each exclude-dir entry.
            CustomizationDocument.Customization.ExcludeDir [] dirs = wlPortalApp.getCustomization().getExcludeDirArray();
            descriptorInstance.excludedScanningDirs = new String[dirs.length];
            for (int i=0; i<dirs.length; i++) {
                CustomizationDocument.Customization.ExcludeDir dir = dirs[i];
                String theDir = dir.getDir();

                // strip off trailing '/'
                if (theDir.endsWith("/")) {
                    descriptorInstance.excludedScanningDirs[i] =
                        theDir.substring(0, theDir.length()-1);
                }
                // copy to descriptor array
                else {
                    descriptorInstance.excludedScanningDirs[i] = theDir;
                }
            }
        }

        if (wlPortalApp.isSetServletFiltersForSkeletonJsps()) {
            descriptorInstance.servletFiltersForSkeletonJspsEnabled =
                wlPortalApp.getServletFiltersForSkeletonJsps().getEnable();
        }

        if (wlPortalApp.isSetTreeCompression()) {
            descriptorInstance.treeCompressionEnabled = wlPortalApp.getTreeCompression().getEnable();
        }

        if (wlPortalApp.isSetPageflow()) {
            // This flag also feeds loadProductionModeFlag, which runs after parsing.
            descriptorInstance.netuiEnabled = wlPortalApp.getPageflow().getEnable();
        }

        if (wlPortalApp.isSetTreeOptimizationConfig()) {
            TreeOptimizationConfigDocument.TreeOptimizationConfig optimizeConfig = wlPortalApp.getTreeOptimizationConfig();
            if (optimizeConfig.isSetOptimizeFirstRequest()) {
                descriptorInstance.optimizeTreeFirstRequest = optimizeConfig.getOptimizeFirstRequest();
            }

        }

        if (wlPortalApp.isSetValidation()) {
            ValidationDocument.Validation validation = wlPortalApp.getValidation();

            if (validation.isSetIncludeFiles()) {
                descriptorInstance.pincValidate = validation.getIncludeFiles().getEnable();
            }

            if (validation.isSetDotFiles()) {
                descriptorInstance.dotfileValidate = validation.getDotFiles().getEnable();
            }
        }

        if (wlPortalApp.isSetEntitlements()) {
            descriptorInstance.entitlementsEnabled = wlPortalApp.getEntitlements().getEnable();

            if (wlPortalApp.getEntitlements().isSetDesktopNotEntitledErrorCode()) {
                descriptorInstance.desktopEntitlementErrorCode = wlPortalApp.getEntitlements().getDesktopNotEntitledErrorCode().getErrorCode().intValue();
            }

            if (wlPortalApp.getEntitlements().isSetControlResourceCacheSize()) {
                descriptorInstance.controlResourceCacheSize = wlPortalApp.getEntitlements().getControlResourceCacheSize().intValue();
            }
        }

        // Both branches without a portlet-event-delivery child reset the flag to false, so the
        // previous value never carries over.
        if (wlPortalApp.isSetNotifications()) {
            if (wlPortalApp.getNotifications().isSetPortletEventDelivery()){
                descriptorInstance.notificationEventDelivery = wlPortalApp.getNotifications().getPortletEventDelivery().getEnable();
            } else {
                descriptorInstance.notificationEventDelivery = DEFAULT_NOTIFICATION_EVENT_DELIVERY;
            }
        } else {
            descriptorInstance.notificationEventDelivery = DEFAULT_NOTIFICATION_EVENT_DELIVERY;
        }


        if (wlPortalApp.isSetLocalization()) {
            // Every setting in this block applies only when a localization element is present;
            // otherwise locale and localeProvider keep their earlier values.
            descriptorInstance.localizationEnabled = wlPortalApp.getLocalization().getEnable();

            if (wlPortalApp.getLocalization().isSetDefaultLocale())
            {
                LocalizationDocument.Localization.DefaultLocale defaultLocale = wlPortalApp.getLocalization().getDefaultLocale();

                // language is required, and country and variant are trimmed only when set. For
                // example, language "en" with country "US" and no variant gives Locale("en",
                // "US").
                String language = wlPortalApp.getLocalization().getDefaultLocale().getLanguage().trim();
                String country = defaultLocale.isSetCountry() ?
                    wlPortalApp.getLocalization().getDefaultLocale().getCountry().trim() : null;
                String variant = defaultLocale.isSetVariant() ?
                    wlPortalApp.getLocalization().getDefaultLocale().getVariant().trim() : null;

                if (language != null)
                {
                    // A variant is used only together with a country; with a variant but no
                    // country the locale is built from the language alone.
                    if (country != null)
                    {
                        if (variant != null)
                            descriptorInstance.locale = new Locale(language, country, variant);
                        else
                            descriptorInstance.locale = new Locale(language, country);
                    }
                    else
                    {
                        descriptorInstance.locale = new Locale(language);
                    }
                }
                else
                {
                    assert false : "No language attribute for default-locale";
                }
            }
            else
            {
                // Without default-locale, the locale goes back to the JVM default, even after an
                // earlier load set a different one.
                descriptorInstance.locale = Locale.getDefault();
            }

            if (wlPortalApp.getLocalization().isSetLocaleProvider())
            {
                descriptorInstance.localeProvider = wlPortalApp.getLocalization().getLocaleProvider().trim();
            }
        }

        //
        // Read the window state definitions
        //
        WindowStateDocument.WindowState[] windowStates = wlPortalApp.getWindowStateArray();

        // Add the normal state
        LocalizedDescriptor localizedStateDescriptor =
            new LocalizedDescriptor(descriptorInstance.locale, 1, descriptorInstance.localizationEnabled);
        // The normal state is registered first with null images and texts, so a config state with
        // the same name replaces it in the map.
        localizedStateDescriptor.addDescriptor(new StateDescriptor(WindowCapabilities.NORMAL.getName(),
            null, null, null, null));

        descriptorInstance.localizedStateDescriptors.put(WindowCapabilities.NORMAL.getName(), localizedStateDescriptor);

        for (int i = 0; i < windowStates.length; i++)
        {
            // The trimmed name is the map key and also the descriptor's name for every locale of
            // this state.
            String name = windowStates[i].getName().toString().trim();
            String deactivateImage = windowStates[i].isSetDeactivateImage() ? windowStates[i].getDeactivateImage().trim() : null;
            String activateImage = windowStates[i].isSetActivateImage() ? windowStates[i].getActivateImage().trim() : null;

            // Images are shared by all locales of a state, and only the activate and deactivate
            // texts vary per locale.
            AltTextDocument.AltText.Locale[] locales = windowStates[i].getAltText().getLocaleArray();

            // Sized to the number of alt-text locales, and falls back to the locale and
            // localization flag set earlier in this method.
            localizedStateDescriptor =
                new LocalizedDescriptor(descriptorInstance.locale, locales.length, descriptorInstance.localizationEnabled);

            for (int j = 0; j < locales.length; j++)
            {
                String language = locales[j].getLanguage();
                String country = locales[j].isSetCountry() ? locales[j].getCountry() : null;
                String variant = locales[j].isSetVariant() ? locales[j].getVariant().trim() : null;
                String activateText = locales[j].getActivate();
                String deactivateText = locales[j].isSetDeactivate() ? locales[j].getDeactivate().trim() : null;

                StateDescriptor stateDescriptor =
                    new StateDescriptor(name, deactivateImage, activateImage, deactivateText, activateText);

                // Registers one descriptor per language, country and variant combination;
                // getDescriptor later picks among them for a request's locales.
                localizedStateDescriptor.addDescriptor(language, country, variant, stateDescriptor);
            }

            descriptorInstance.localizedStateDescriptors.put(name, localizedStateDescriptor);
        }

        //
        // Read the window mode definitions
        //
        WindowModeDocument.WindowMode[] windowModes = wlPortalApp.getWindowModeArray();

        // Add the default mode
        LocalizedDescriptor localizedModeDescriptor =
            new LocalizedDescriptor(descriptorInstance.locale, 1, descriptorInstance.localizationEnabled);
        // The view mode is always present with null images and texts, unless a configured mode
        // with the same name replaces it.
        localizedModeDescriptor.addDescriptor(new ModeDescriptor(WindowCapabilities.VIEW.getName(),
            null, null, null, null));

        descriptorInstance.localizedModeDescriptors.put(WindowCapabilities.VIEW.getName(), localizedModeDescriptor);

        for (int i = 0; i < windowModes.length; i++)
        {
            // Same pattern as window states: images are shared, texts are per locale, and the
            // entry is keyed by the trimmed name.
            String name = windowModes[i].getName().toString().trim();
            String deactivateImage = windowModes[i].isSetDeactivateImage() ? windowModes[i].getDeactivateImage().trim() : null;
            String activateImage = windowModes[i].isSetActivateImage() ? windowModes[i].getActivateImage().trim() : null;

            AltTextDocument.AltText.Locale[] locales = windowModes[i].getAltText().getLocaleArray();

            localizedModeDescriptor =
                new LocalizedDescriptor(descriptorInstance.locale, locales.length, descriptorInstance.localizationEnabled);

            for (int j = 0; j < locales.length; j++)
            {
                String language = locales[j].getLanguage();
                String country = locales[j].isSetCountry() ? locales[j].getCountry() : null;
                String variant = locales[j].isSetVariant() ? locales[j].getVariant().trim() : null;
                String activateText = locales[j].getActivate();
                String deactivateText = locales[j].isSetDeactivate() ? locales[j].getDeactivate().trim() : null;

                ModeDescriptor modeDescriptor =
                    new ModeDescriptor(name, deactivateImage, activateImage, deactivateText, activateText);

                localizedModeDescriptor.addDescriptor(language, country, variant, modeDescriptor);
            }

            descriptorInstance.localizedModeDescriptors.put(name, localizedModeDescriptor);
        }

        if (wlPortalApp.isSetDefaultEncoding()) {
            // Stored as given, without trimming.
            descriptorInstance.defaultEncoding = wlPortalApp.getDefaultEncoding().getEncoding();
        }

        // loadDescriptor ignores this result, so a validation failure shows up only in the log.
        return returnValue;
    }
    
    /**
     * Looks for a netuix-config.xml file and loads the configuration.
     * 
     * @throws ServletException 
     * @exclude
     */
    public static void loadDescriptor(ServletContext servletContext) throws ServletException {
        // The context must be stored before loadConfig runs, because the validation check reads it
        // from the singleton.
        assert servletContext != null: "Servlet context cannot be null";
        getInstance().servletContext = servletContext;

        // Resolved only on the first load; later loads keep the name already found.
        if (getInstance().webappName == null) {
            getInstance().webappName = ContainerServicesFactory.getContainerServices().getWebappServices().getWebAppName(servletContext);
        }
        
        InputStream in = null;
      
        try {

            if(debug.ON) {
                URL res = servletContext.getResource(NETUIX_CONFIG_FILE_PATH);
                debug.out("Reading netuix-config.xml from location:  " + res);
            }

            // The debug dump reads the file through its own stream and closes it, and the parse
            // below opens a fresh stream.
            if( debugNetuixConfig.ON ) {
                URL res = servletContext.getResource(NETUIX_CONFIG_FILE_PATH);
                debugNetuixConfig.out("Reading netuix-config.xml from location:  " + res);
                debugNetuixConfig.out("Dumping netuix-config.xml contents: ");
                debugNetuixConfig.out("--------------------------------------------------------------------------");

                in = servletContext.getResourceAsStream(NETUIX_CONFIG_FILE_PATH);
                StringBuilder buf = new StringBuilder();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Each line is written back with "\n", whatever line endings the file had.
                        buf.append(line+"\n");
                    }
                    reader.close();
                }
                catch (IOException e) {
                    debugNetuixConfig.out(e);
                }
                finally {
                    in.close();
                }
                
                debugNetuixConfig.out(buf);
                debugNetuixConfig.out("--------------------------------------------------------------------------");
            }

            in = servletContext.getResourceAsStream(NETUIX_CONFIG_FILE_PATH);

            // A missing config file is only logged, and all settings keep their defaults or
            // previous values.
            if( in != null ) {
                loadConfig(in);
            } else {
                NetUIxLoggerFactory.getLogger().logNoDescriptor(contextName, NETUIX_CONFIG_FILE_PATH);
            }

        } catch (Throwable t) {
            // The full exception is logged only when debug is on; the malformed-descriptor message
            // is always logged, and then the Throwable is passed to ThrowServletException.
            if(debug.ON) {
                NetUIxLoggerFactory.getLogger().logTaskException("loadDescriptor", AppDescriptor.class.getName(), t);
            }
            NetUIxLoggerFactory.getLogger().logMalformedDescriptorError(contextName, NETUIX_CONFIG_FILE_PATH);
            ThrowServletException.throwServletException(t);

        } finally {
            // Closes the parse stream; the debug stream was closed in its own finally block.
            if(in != null) {
                try{in.close();}catch(Exception ignore){}
            }
        }

        // Must run after the config is loaded, because it passes the parsed pageflow enable flag
        // to the container services.
        getInstance().loadProductionModeFlag();
        
        // Reuses a factory already stored in the servlet context, so every user of that context
        // shares one set of templates.
        getInstance().urlTemplatesFactory = URLTemplatesFactory.getURLTemplatesFactory(servletContext);
		if (getInstance().urlTemplatesFactory == null) {
			// Load configuration and store in servlet context
			getInstance().urlTemplatesFactory = PageFlowUtils.createURLTemplatesFactory(servletContext);
			getInstance().urlTemplatesFactory.load(servletContext);
			URLTemplatesFactory.initServletContext(servletContext, getInstance().urlTemplatesFactory);
		}
		
        // Only logged; URL template lookups made later will still use this null factory.
        if (getInstance().urlTemplatesFactory == null) {
            NetUIxLoggerFactory.getLogger().errorLoadingURLTemplatesFactory(getInstance().webappName);
        } 
    }

    private void loadProductionModeFlag() {
        // Passes netuiEnabled from the single instance, which is this same object.
        this.isProductionModeEnabled =
            ContainerServicesFactory.getContainerServices().getNetUIxServices().isProductionMode(getInstance().netuiEnabled);
    }

    public boolean isProductionModeEnabled() {
        return isProductionModeEnabled;
    }

}
