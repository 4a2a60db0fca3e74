package com.bea.netuix.servlets.controls.portlet;

import com.bea.netuix.client.ClientClassifierFactory;
import com.bea.netuix.client.classifier.ClientClassifier;
import com.bea.netuix.events.internal.RefreshEventImpl;
import com.bea.netuix.events.manager.EventManager;
import com.bea.netuix.events.manager.PortletBasedSubscription;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.Renderer;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.UIControlData;
import com.bea.netuix.nf.state.ControlStateReader;
import com.bea.netuix.nf.state.ControlStateWriter;
import com.bea.netuix.servicelevel.PortletServiceLevel;
import com.bea.netuix.servicelevel.ServiceLevelManager;
import com.bea.netuix.servlets.controls.BackingContext;
import com.bea.netuix.servlets.controls.Capability;
import com.bea.netuix.servlets.controls.DiscContext;
import com.bea.netuix.servlets.controls.PresentationContext;
import com.bea.netuix.servlets.controls.ajax.AjaxHelper;
import com.bea.netuix.servlets.controls.ajax.Ajaxable;
import com.bea.netuix.servlets.controls.ajax.ClientRenderProperties;
import com.bea.netuix.servlets.controls.application.Desktop;
import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.controls.application.Theme;
import com.bea.netuix.servlets.controls.application.laf.ContentControlRenderer;
import com.bea.netuix.servlets.controls.application.laf.DependenciesLocator;
import com.bea.netuix.servlets.controls.application.laf.NullControlRenderer;
import com.bea.netuix.servlets.controls.application.laf.features.HookedFeature;
import com.bea.netuix.servlets.controls.content.AbstractJspContent;
import com.bea.netuix.servlets.controls.page.Page;
import com.bea.netuix.servlets.controls.portlet.backing.PortletBackingContext;
import com.bea.netuix.servlets.controls.portlet.events.EventHandler;
import com.bea.netuix.servlets.controls.portlet.events.FireEvent;
import com.bea.netuix.servlets.controls.portlet.events.FireEventDecorator;
import com.bea.netuix.servlets.controls.portlet.userproperty.RequiredUserPropertiesControlData;
import com.bea.netuix.servlets.controls.window.Content;
import com.bea.netuix.servlets.controls.window.Delete;
import com.bea.netuix.servlets.controls.window.Titlebar;
import com.bea.netuix.servlets.controls.window.Window;
import com.bea.netuix.servlets.controls.window.WindowState;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.portlet.StandalonePortletURL;
import com.bea.portlet.prefs.Preference;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Represents an instance of a Portlet in a NetUIx page.
 * <p>
 * Several kinds of identifiers are represented in this class: definition and instance labels, definition, instance
 * and unique ids, and the generic NetUIx label. When manipulating portlet containers it is important to make sure the
 * proper identifier is used.
 */
public class Portlet extends Window implements IPortlet {

    public static final String UNIQUEID_PREFIX = "t_";

    /** The tag name of this type of control. */
    public static final String TAG_NAME = "portlet:portlet";

    private String instanceLabel;
    private String portletUri;
    /**
     * Default minimized setting for this portlet.
     */
    private boolean defaultMinimized;
    /**
     * A comma-separated list of client device classifications that this portlet will not render to. This is only
     * inspected if enabledClassifications = "". Example: "devicetype1,devicetype2"
     */
    private String disabledClassifications = "";
    /**
     * A comma-separated list of client device classifications that this portlet will render to. Example:
     * "devicetype1,devicetype2"
     */
    private String enabledClassifications = "";

    private boolean deleted; // flag to tell if this is a deleted portlet.

    /**
     * Cache for default settings.
     */
    private Map<String, Preference> defaultPreferences;
    /**
     * Raw preference data, used to create the defaultPreferences
     */
    private List<PreferenceElement> defaultPreferencesData;

    // Category ids parsed from the "categoryIds" attribute.
    private int[] categoryIdsInts;

    private Map  _categoryEntitlementCache;

    /**
     * Provides the URI (web module relative) to an XML file supplying dependencies for this portlet.
     */
    private String lafDependenciesUri;

    /**
     * Property to indicate if render dependencies can be cached for this portlet.
     */
    private boolean cacheRenderDependencies;

    /**
     * The feature used to render the portlet asynchronously. Null if not enabled.
     */
    private String asyncContent;

    /**
     * Whether this content is meant to be rendered as the full portlet or only its content.
     */
    private boolean contentOnly;

    /**
     * The required user properties for this portlet.
     */
    private RequiredUserPropertiesControlData requiredUserProperties;

    public RequiredUserPropertiesControlData getRequiredUserProperties() {
        return requiredUserProperties;
    }

    private void setRequiredUserProperties(RequiredUserPropertiesControlData requiredUserProperties) {
        this.requiredUserProperties = requiredUserProperties;
    }

    /**
     * Constructs new Portlet control using the default tag name.
     */
    public Portlet() {
        this(TAG_NAME);
    }

    /**
     * Constructs new Portlet control using a specified tag name. Use this constructor if you wish to customize the
     * portlet tag name.
     *
     * @param tagName the XML tag name for this portlet
     */
    public Portlet(String tagName) {
        super(tagName);
    }

    /**
     * Constructs a new Portlet control with a skeleton URI.
     *
     * @param skeletonURI The URI of the skeleton associated with this portlet.
     * @param tagName     The tag name for this portlet.
     */
    protected Portlet(String skeletonURI, String tagName) {
        super(skeletonURI, tagName);
    }

    /**
     * {@inheritDoc}
     */
    protected void init() {
        // Suspension is set before super.init() so the base initialization already sees it. The
        // early return then skips theme fork hand-off, page registration and event subscriptions
        // for a suspended portlet.
        boolean isServiceLevelEnabled = checkServiceLevel();
        if (!isServiceLevelEnabled) {
            setSuspended(true);
        }
        super.init();
        if (!isServiceLevelEnabled) {
            return;
        }
        // hand the fork settings over to the enclosing theme, if there is one
        if (isForkPreRender() || isForkRender()) {
            UIControl parent = getParent();
            if (parent != null) {
                Theme theme = null;
                UIControl grandParent = parent.getParent();
                // The grandparent is checked first, so a Theme grandparent wins over a Theme
                // parent.
                if (grandParent instanceof Theme ) {
                    theme = (Theme) grandParent;
                } else if (parent instanceof Theme) {
                    theme = (Theme) parent;
                }

                if (theme != null) {
                    theme.setForkable(this.isForkable());
                    theme.setForkPreRender(this.isForkPreRender());
                    theme.setForkPreRenderTimeout(this.getForkPreRenderTimeout());
                    theme.setForkRender(this.isForkRender());
                    theme.setForkRenderTimeout(this.getForkRenderTimeout());

                    // Once the theme holds the fork settings, the portlet itself stops being
                    // forkable, so only the theme carries them.
                    this.setForkable(false);
                }
            }
        }

        // Add the portlet to the page's list of windows
        Page parentPage = getParentPage();
        if (parentPage != null) {
            parentPage.addWindow(this);
        }

        // Find children which interest us
        Iterator itor = getControlDataChildrenIterator();
        while (itor.hasNext()) {
            UIControlData child = (UIControlData)itor.next();
            if (child instanceof RequiredUserPropertiesControlData) {
                setRequiredUserProperties((RequiredUserPropertiesControlData) child);
            } else if (child instanceof EventHandler) {
                EventHandler handler = (EventHandler)child;
                PortletBasedSubscription sub =
                    handler.getSubscription(getDefinitionLabel(), getLabel());
                // Without a subscription for this definition and instance label, nothing under the
                // handler is registered.
                if (sub == null) {
                    // No subscription for this handler, so ignore its fireEvent children too
                    continue;
                }

                Iterator itor2 = handler.getChildrenIterator();
                while (itor2.hasNext()) {
                    UIControlData handlerChild = (UIControlData)itor2.next();
                    if (handlerChild instanceof FireEvent) {
                        FireEvent firer = (FireEvent) handlerChild;
                        // Each FireEvent gets its own decorator, parented to this portlet and
                        // carrying the handler's onlyIfDisplayed flag, so it is subscribed per
                        // portlet instance.
                        FireEventDecorator decorator = firer.createDecorator();
                        decorator.setParent(this);
                        decorator.setOnlyIfDisplayed( handler.isOnlyIfDisplayed() );
                        getContext().getEventManager().subscribe(sub, decorator);
                    }
                }
            }
        }

        // When content is loaded asynchronously, the Content children are suspended so the full
        // render skips them. A content-only request leaves them active.
        if (isAsyncContent() && !isContentOnly()) {
            Iterator i = getChildren();
            while (i.hasNext()) {
                UIControl child = (UIControl) i.next();
                if (child instanceof Content) {
                    child.setSuspended(true);
                }
            }
        }

        // Runs last, so the recorded initial state includes everything set above.
        saveInitialState();
    }

    /**
     * {@inheritDoc}
     */
    public void postInit() {
        super.postInit();
        // The renderers of the whole subtree are nulled either when this request targets this
        // portlet's label from the rt client, or when an ajax request uses the portlet as its
        // source. In the ajax case, rendering is also forced first.
        boolean rendererToNull = isReturnContentToCaller();
        if ( getContext().isAjaxRequest() ) {
            ClientRenderProperties clientRenderProperties = ClientRenderProperties.getClientRenderProperties( getContext().getServletRequest() );
            // if a portlet is requested as a source of an ajax requests
            if ( clientRenderProperties.isPortletSourceRequest() ) {
                // ensure it is rendered
                setRenderOnAjaxRequest(true);
                rendererToNull = true;
            }
        }
        if (rendererToNull){
          setRendererToNull(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean isCapable(Capability cap, HttpServletRequest request) {
        return isCapable(cap);
    }

    /**
     * {@inheritDoc}. This implementation returns the instance label.
     */
    public String getLabel() {
        return getInstanceLabel();
    }

    /**
     * {@inheritDoc}. This implementation returns "t_"
     */
    public String getUniqueIdPrefix() {
        return UNIQUEID_PREFIX;
    }

    /**
     * {@inheritDoc}. This implementation returns the prefix + instanceId if instanceId != null. Otherwise it looks to
     * the containing portlet container, and then the label.
     */
    public String getUniqueId() {
        // The id is computed once and cached in the field. With instanceId "42" it is "t_42".
        // Otherwise super.getUniqueId() may fill the field from the parent, and only if it stays
        // null does the label form, e.g. "t_myLabel", apply.
        if (uniqueId == null) {
            if (getInstanceId() != null) {
                uniqueId = getUniqueIdPrefix() + getInstanceId();
            } else {
                // uniqueId maybe set by the parent.
                super.getUniqueId();
                if (uniqueId == null) {
                    uniqueId = getUniqueIdPrefix() + getLabel();
                }
            }
        }
        return uniqueId;
    }

    /**
     * Returns the portlet instance label. If instanceLabel string is null, then return definitionLabel string.
     *
     * @return String
     */
    public String getInstanceLabel() {
        // Without an instance label, the definition label serves as the instance label, and
        // through getLabel() as the generic label too.
        if (instanceLabel == null) {
            return getDefinitionLabel();
        }
        return instanceLabel;
    }

    /**
     * Sets the instance label
     *
     * @param instanceLabel the instance label
     */
    public void setInstanceLabel(String instanceLabel) {
        this.instanceLabel = instanceLabel;
    }

    /**
     * Returns the uri of the portlet
     *
     * @return the uri of the portlet
     */
    public String getPortletUri() {
        return portletUri;
    }

    /**
     * Sets the portlet uri
     *
     * @param portletUri the uri of the portlet
     */
    public void setPortletUri(String portletUri) {
        this.portletUri = portletUri;
    }

    /**
     * Returns the default minimized setting for this portlet.
     *
     * @return boolean the default setting
     */
    public boolean isDefaultMinimized() {
        return defaultMinimized;
    }

    /**
     * Set the default minimized setting for this portlet and the matching window state. Hook for the parser.
     *
     * @param defaultMinimized the new value of defaultMinimized
     */
    public void setDefaultMinimized(boolean defaultMinimized) {
        // This also overwrites the current window state. Passing false resets it to normal even if
        // another state was set earlier.
        this.defaultMinimized = defaultMinimized;
        if (this.defaultMinimized) {
            windowState = MINIMIZED_STATE;
        } else {
            windowState = NORMAL_STATE;
        }
    }

    /**
     * Set the forkRender attribute for this control. Hook for the parser.
     *
     * @param fork fork rendering or not
     */
    public void setForkRender(boolean fork) {
        _forkRender = fork;
    }

    /**
     * Set the forkPreRender attribute for this control. Hook for the parser.
     *
     * @param forkPreRender
     */
    public void setForkPreRender(boolean forkPreRender) {
        _forkPreRender = forkPreRender;
    }

    /**
     * Set the forkTimeout value for fork rendering of this control. Hook for the parser.
     *
     * @param forkTimeout the forkTimeout
     */
    public void setForkRenderTimeout(int forkTimeout) {
        _forkRenderTimeout = forkTimeout;
    }

    /**
     * Set the forkTimeout value for fork pre rendering of this control. Hook for the parser.
     *
     * @param forkPreRenderTimeout the forkTimeout
     */
    public void setForkPreRenderTimeout(int forkPreRenderTimeout) {
        _forkPreRenderTimeout = forkPreRenderTimeout;
    }

    /**
     * Set the forkable attribute for this control. Hook for the parser.
     *
     * @param fork forkable or not
     */
    public void setForkable(boolean fork) {
        _forkable = fork;
    }

    /**
     * Set the portlet response as cacheable. Hook for parser.
     *
     * @param cacheable
     */
    public void setRenderCacheable(boolean cacheable) {
        _renderCacheable = cacheable;
    }

    /**
     * Set the portlet fragment cache timeout value. Hook for parser.
     *
     * @param timeout the cache timeout
     */
    public void setCacheExpires(int timeout) {
        _cacheExpires = timeout;
    }

    /**
     * Returns the comma-separated list of disabledClassifications.
     *
     * @return String the comma-separated list of disabledClassifications
     */
    public String getDisabledClassifications() {
        return disabledClassifications;
    }

    /**
     * This is the parser hook for the "disabledClassifications" attribute.
     *
     * @param disabledClassifications a comma-separated list of disabledClassifications
     */
    public void setDisabledClassifications(String disabledClassifications) {
        this.disabledClassifications = disabledClassifications;
    }

    /**
     * Returns the comma-separated list of enabledClassifications.
     *
     * @return String the comma-separated list of enabledClassifications
     */
    public String getEnabledClassifications() {
        return enabledClassifications;
    }

    /**
     * This is the parser hook for the "enabledClassifications" attribute.
     *
     * @param enabledClassifications a comma-separated list of enabledClassifications
     */
    public void setEnabledClassifications(String enabledClassifications) {
        this.enabledClassifications = enabledClassifications;
    }

    /**
     * This is the parser hook for the "categoryIds" attribute.
     *
     * @param categoryIds a |-separated list of categoryIds
     */
    public void setCategoryIds(String categoryIds) {
        // "1|2|3" yields {1, 2, 3}. Empty tokens are skipped by StringTokenizer, so "1||2" yields
        // {1, 2}, and "" yields an empty array. A non-numeric token throws NumberFormatException.
        StringTokenizer st = new StringTokenizer(categoryIds, "|");
        int numTokens = st.countTokens();
        categoryIdsInts = new int[numTokens];
        int i = 0;
        while (st.hasMoreTokens()) {
            categoryIdsInts[i++] = Integer.valueOf(st.nextToken()).intValue();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void saveState(ControlStateWriter dos) {
        super.saveState(dos);
    }

    /**
     * {@inheritDoc}
     */
    protected void loadState(ControlStateReader dis) {
        super.loadState(dis);
        // Re-records the initial state after loading, so the loaded state becomes the new
        // baseline.
        saveInitialState();
    }

    /**
     * {@inheritDoc}
     */
    protected void preRender() {
        super.preRender();

        // At this point the categoryIds array may be null.
        ContainerServicesFactory.getContainerServices().getNetUIxServices()
            .checkPortletCategoryEntitlements(this, categoryIdsInts);

        // Classification can only hide a visible portlet here. It never makes a hidden one
        // visible.
        if (isVisible()) {
            if (!renderBasedOnClassification(getContext()))
                setVisible(false);
        }

        // A refresh event naming this definition and instance is fired only for a portlet on a
        // page that is displayed in full.
        if (getParentPage() != null && isDisplayedFull()) {
            RefreshEventImpl ev = new RefreshEventImpl();
            ev.setSourcePortletDefinition(getDefinitionLabel());
            ev.setSourcePortletInstance(getInstanceLabel());
            UIContext uiContext = getContext();
            EventManager em = uiContext.getEventManager();
            em.fireEvent( ev );
        }

        // A content-only render silences the first Titlebar and its direct children, typically the
        // buttons. Deeper descendants keep their renderers. The loop stops after that Titlebar.
        if (isContentOnly()) {
            NullControlRenderer nullRenderer = new NullControlRenderer();
            Iterator i = getChildren();
            while (i.hasNext()) {
                UIControl child = (UIControl) i.next();
                if (child instanceof Titlebar) {
                    child.setRenderer(nullRenderer);
                    // we also null the children of the control. Typically, this is used for the buttons
                    Iterator buttons = child.getChildren();
                    while (buttons.hasNext()) {
                        UIControl button = (UIControl) buttons.next();
                        button.setRenderer(nullRenderer);
                    }
                    break;
                }
            }
        } else {
            if (isAsyncContent()) {
                // Rendering in async mode
                LookAndFeel laf =
                    LookAndFeel.getLookAndFeel(getContext().getServletRequest());
                // The async script dependency is added only for a full render with async content.
                laf.addInternalScriptRenderDependency(
                    "/framework/features/js/async.js");
            }
        }

        // Set up the hooked feature and libraries for async content if enabled
        if (isDisplayedFull()) {
            LookAndFeel laf =
                LookAndFeel.getLookAndFeel(getContext().getServletRequest());
            PortletDependenciesLocator dependenciesLocator =
                new PortletDependenciesLocator(this);
            // Every portlet displayed in full registers its dependency locator, whether or not it
            // uses async content.
            laf.addRenderingPortlet(dependenciesLocator);

            if (!isContentOnly() && isAsyncContent()) {
                // The asyncContent value is lowercased, so "AJAX" gives the feature
                // "portletasynccontentajax", and a failure logs "portletasynccontentajax.jsp".
                final String featureName = "portletasynccontent" + getAsyncContent();
                HookedFeature feature =
                    new HookedFeature(featureName, 2);

                // For instance label "p1" the id is "p1_async".
                String id = getInstanceLabel() + "_async";
                feature.addVariable("id", id);

                HttpServletRequest request = getContext().getServletRequest();
                HttpServletResponse response = getContext().getServletResponse();
                StandalonePortletURL standaloneUrl =
                    StandalonePortletURL.createStandalonePortletURL(request, response);
                // The URL asks for this portlet's content only, in full content mode. _windowLabel
                // is dropped and the portlet is addressed by its instance label instead.
                standaloneUrl.setContentOnly(true);
                standaloneUrl.setContentMode(StandalonePortletURL.ContentMode.FULL);
                standaloneUrl.removeParameter("_windowLabel");
                standaloneUrl.addParameter("_portlet.instanceLabel", getInstanceLabel());
                feature.addVariable("url", standaloneUrl);

                feature.setFailureHandler(new HookedFeature.FailureHandler() {
                    public void handleFailure(Writer w, int hook) {
                        NetUIxLoggerFactory.getLogger()
                            .couldNotEnableAsyncRendering(
                                Portlet.this.getDefinitionLabel(),
                                Portlet.this.getAsyncContent(),
                                featureName + ".jsp");
                    }
                });

                addHookedFeature(feature);
            }
        }
    }

    /**
     * An empty enabled list and an empty disabled list both mean render everywhere. A non-empty
     * enabled list takes precedence, and the disabled list is only consulted when the enabled list
     * is empty. Without a classifier, or for a client the classifier does not recognize, the
     * portlet always renders. Example: enabled "phone,tablet" with classification "desktop"
     * returns false.
     */
    public boolean renderBasedOnClassification(UIContext context) {
        if ("".equals(getEnabledClassifications()) && "".equals(getDisabledClassifications())) {
            return true;
        }

        ClientClassifier classifier = ClientClassifierFactory.getClientClassifier();
        if (classifier == null) {
            return true;
        }

        String classification = classifier.getClientClassification(context.getServletRequest());
        if (classifier.isRecognized(context.getServletRequest())) {
            if (!"".equals(getEnabledClassifications())) {
                if (!isClassificationInList(classification, getEnabledClassifications())) {
                    return false;
                }
            } else if (isClassificationInList(classification, getDisabledClassifications())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Matches whole comma-separated entries, not substrings. For "ab" in "abc,x", index 0 is
     * followed by 'c', and the next search from index 1 finds nothing, so it returns false. For
     * "abc" in "ab,abc", the hit at index 3 reaches the end of the list, so it returns true.
     * Entries are compared exactly as written, with no trimming.
     */
    private boolean isClassificationInList(String classification, String list) {
        int index = list.indexOf(classification);
        while (index != -1) {

            // If the classification is at the very end of the string, then we
            //   are guaranteed at least to be a substring.
            if (index + classification.length() >= list.length()) {
                return true;
            }

            // Else, make sure we're not just a substring. That is, check if we're
            //   terminated by a comma.
            if (list.charAt(index + classification.length()) == ',') {

                // Classification at the start of the list.
                if (index == 0) {
                    return true;
                }

                // Is it preceded by a comma?
                if (list.charAt(index - 1) == ',') {
                    return true;
                }
            }
            // Resume one character past the last hit so overlapping occurrences are also tried.
            index = list.indexOf(classification, index + 1);
        }
        return false;  // haven't found a match yet.
    }

    /**
     * Returns true if this portlet has been deleted.
     *
     * @return Returns deleted a boolean indicating a deleted Portlet
     */
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Set the pseudo-state on this portlet to be deleted or not.
     *
     * @param deleted whether the portlet is deleted
     */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * {@inheritDoc}
     */
    public PresentationContext getPresentationContext() {
        return new PortletPresentationContext(this);
    }

    /**
     * {@inheritDoc}
     */
    public DiscContext getDiscContext() {
        DiscContext discContext = super.getDiscContext();

        // This relies on the cached presentation context being a PortletPresentationContext.
        PortletPresentationContext presContext =
            (PortletPresentationContext) getCachedPresentationContext();
        discContext.addProperty("asyncContent", Boolean.valueOf(
            presContext.isAsyncContent()));

        discContext.addProperty("instanceLabel", presContext.getInstanceLabel());

        // store this portlet's position (if known)
        short idx = getWindowIndex();
        // A negative index means the position is unknown, and the property is then left out.
        discContext.addNonNullProperty(
            "placeholderPosition", idx > -1 ? Short.valueOf(idx) : null);

        return discContext;
    }

    /**
     * {@inheritDoc}
     */
    public BackingContext createBackingContext(HttpServletRequest request) {
        return new PortletBackingContext(this);
    }

    /**
     * Adds a value to this portlet's default preferences.
     *
     * @param name          The name of the Preference
     * @param description   The description describing the preference
     * @param value         The value of the preference.
     * @param isModifiable  If preference is modifiable, set to true.
     * @param isMultiValued If preference is multi-valued
     */
    protected void addPreference(String name, String description, String value,
                                 boolean isModifiable, boolean isMultiValued) {
        Map<String, Preference> defPrefs = getDefaultPreferences();
        if (defaultPreferences == null) {
            defaultPreferences = new HashMap<String, Preference>();
            defPrefs = defaultPreferences;
        }
        // The static overload takes value before description, so the two are swapped here on
        // purpose.
        addPreference(defPrefs, name, value, description, isModifiable, isMultiValued);
    }

    /**
     * Quick method to add a value to the preferences table.
     *
     * @param defaultPreferences Portlet preferences.
     * @param name               The name of the Preference
     * @param value              The value of the preference.
     * @param description        The description describing the preference
     * @param isModifiable       If preference is modifiable, set to true.
     * @param isMultiValued      If preference is multi-valued
     */
    public static void addPreference(
                          Map<String, Preference> defaultPreferences,
                          String name,
                          String value,
                          String description,
                          boolean isModifiable,
                          boolean isMultiValued) {
        // A multi-valued name that already exists gets the value appended, so ["a"] plus "b" gives
        // ["a", "b"]. Any other case replaces the entry with a new Preference.
        if (isMultiValued && defaultPreferences.containsKey(name)) {
            Preference pref = (Preference) defaultPreferences.get(name);
            String[] values = pref.getArrayValue();
            String[] newValues = new String[values.length + 1];
            System.arraycopy(values, 0, newValues, 0, values.length);
            newValues[newValues.length - 1] = value;
            pref.setArrayValue(newValues);
        } else {
            defaultPreferences.put(
                name,
                Preference.createPreference(name, description, value, isModifiable, isMultiValued));
        }
    }

    /**
     * Adds the given preference settings to the Portlet's default preferences data.
     *
     * @param preference The preference to add.
     */
    protected void addPreference(PreferenceElement preference) {
        // Raw data only. The Preference map is built from it lazily in getDefaultPreferences.
        if (defaultPreferencesData == null) {
            defaultPreferencesData = new ArrayList<PreferenceElement>();
        }
        defaultPreferencesData.add(preference);
    }

    /**
     * Get portlet toString value.
     *
     * @return String toString version of portlet.
     */
    public String toString() {
        StringBuilder str = new StringBuilder(200);
        str.append("\r\n  Portlet Control: title [");
        str.append(getTitle()).append("] definition label: [");
        str.append(getDefinitionLabel()).append("] instance label : [");
        str.append(getInstanceLabel()).append("] definitionId: [");
        str.append(getDefinitionId()).append("] instanceId: [");
        str.append(getInstanceId()).append("] uniqueId: [");
        str.append(getUniqueId()).append("] \r\n");
        str.append("  class: [").append(this.getClass().getName()).append("] \r\n");
        str.append("  Window State: ").append(getWindowState().getName());
        str.append("\r\n");
        str.append("  Window Mode: ").append(getWindowMode().getName());
        str.append("\r\n  Orientation: ").append(getOrientation());
        return str.toString();
    }

    public Map<String, Preference> getDefaultPreferences() {
        if (defaultPreferences == null) {
            if (defaultPreferencesData == null || defaultPreferencesData.isEmpty()) {
                // No preference data gives the shared immutable empty map, and nothing is cached.
                // A later call made after data has been added will still build the real map, unless
                // addPreference has cached a map of its own in the meantime.
                return Collections.EMPTY_MAP;
            }
            // The map must be assigned before the loop, because the four-argument addPreference
            // calls back into this method; the nested call then returns the map being filled
            // instead of rebuilding it. PreferenceElements added after the first call are not
            // picked up, since the map is built only once.
            defaultPreferences = new HashMap<String, Preference>();
            for (int i = 0; i < defaultPreferencesData.size(); i++) {
                PreferenceElement el = (PreferenceElement) defaultPreferencesData.get(i);
                addPreference(el.getName(), el.getDescription(), el.getValue(),
                    el.isModifiable(), el.isMultiValued());
            }
        }
        return defaultPreferences;
    }

    /**
     * Sets the resolved user locale string of this control. This parser hook splits the string into the 3-tuple (lang,
     * country, variant).
     *
     * @param localeString locale string, like "en_US"
     */
    public void setResolvedLocaleString(String localeString) {
        // "en" gives Locale("en"), "en_US" gives language and country, and "ja_JP_JP" adds a
        // variant. More than three parts only logs, and the resolved locale is left unchanged.
        String[] codes = localeString.split("_");
        if (codes.length == 1) {
            setResolvedLocale(new Locale(localeString));
        } else if (codes.length == 2) {
            setResolvedLocale(new Locale(codes[0], codes[1]));
        } else if (codes.length == 3) {
            setResolvedLocale(new Locale(codes[0], codes[1], codes[2]));
        } else {
            NetUIxLoggerFactory.getLogger().invalidLocaleString(localeString);
        }
    }

    /**
     * Sets the window state of this control from its symbolic name.
     *
     * @param windowStateString window state symbolic name
     */
    public void setWindowStateString(String windowStateString) {
        setWindowState(new WindowState(windowStateString));
    }

    /**
     * Create a portlet that is in a deleted state, with a titlebar holding a delete button and an empty content.
     *
     * @return Portlet
     */
    public static Portlet createDeletedPortletDisplay() {
        // The portlet is marked deleted and in normal state, with a titlebar holding only a Delete
        // button and an empty Content.
        Portlet portlet = new Portlet();
        portlet.setDeleted(true);
        portlet.setWindowState(Window.NORMAL_STATE);
        Titlebar titlebar = new Titlebar();
        Delete delete = new Delete();
        titlebar.addChild(delete);
        portlet.addChild(titlebar);
        Content content = new Content();
        portlet.addChild(content);
        return portlet;
    }

    /**
     * Check to see if the portlet supports any of the categories a logged in user
     * has entitlement to.
     *
     * @return true or false
     */
    public boolean checkPortletCategoryEntitlements() {
      // The result comes entirely from the container services, using the parsed category ids,
      // which may be null.
      boolean bValue = ContainerServicesFactory.getContainerServices()
                  .getNetUIxServices().checkPortletCategoryEntitlements(this,
                          categoryIdsInts);
      return bValue;
    }

    /**
     * The cache is created lazily on first access and the same instance is returned afterwards.
     */
    public final Map getCategoryEntitlementCache() {
        if( _categoryEntitlementCache == null ) {
            _categoryEntitlementCache = new HashMap();
        }
        return _categoryEntitlementCache;
    }

    public void setFailure(Throwable t) {
        Content content = getContent();
        if (null != content) {
            // Assumes the first child of the Content, if present, is an AbstractJspContent. The
            // cast fails for any other child type.
            AbstractJspContent jspContent = (AbstractJspContent) content.getChild(0);
            if (null != jspContent) {
                jspContent.setErrorInProcessing(t);
            }
        }
    }

    /**
     * Returns the URI (if any) to an LAF dependencies file. This is a web module relative path.
     *
     * @return a URI or null
     */
    public String getLafDependenciesUri() {
        return lafDependenciesUri;
    }

    /**
     * Sets the URI to an XML file supplying dependencies for this portlet.
     *
     * @param lafDependenciesUri the URI to the XML file
     */
    public void setLafDependenciesUri(String lafDependenciesUri) {
        this.lafDependenciesUri = lafDependenciesUri;
    }

    /**
     * Returns whether or not this portlet is a potential target for asynchronous content support, based on its
     * declarative setting.
     *
     * @return true if this is a target for async content based on declarative settings
     */
    public boolean isAsyncContent() {
        // If the desktop forces async mode on or off, the portlet's declarative setting is overridden.
        Desktop desktop = getDesktop();
        // A desktop that forces async mode either on or off overrides the portlet setting, and
        // this portlet is then never an async-content target.
        if (desktop != null && (desktop.isAsyncModeEnabled() || desktop.isAsyncModeDisabled())) {
            return false;
        }

        String _asyncContent = getAsyncContent();
        // Because the value is lowercased, both "none" and "NONE" switch async content off.
        return _asyncContent != null && !"none".equals(_asyncContent);
    }

    public String getAsyncContent() {
        return asyncContent != null ? asyncContent.toLowerCase() : asyncContent;
    }

    public void setAsyncContent(String type) {
        this.asyncContent = type;
    }

    /**
     * Get whether this portlet rendering is for the portlet as a whole or for content only.
     *
     * @return true if the portlet is part of a content only request, false otherwise
     */
    public boolean isContentOnly() {
        return contentOnly;
    }

    /**
     * Mark the portlet rendering to be either a full request or for the content only.
     *
     * @param contentOnly true for a content only rendering
     */
    public void setContentOnly(boolean contentOnly) {
        this.contentOnly = contentOnly;
    }

    public void setProducerOfferedPortlet(boolean producerOfferedPortlet) {}

    /**
     * Control for whether render dependencies should be cached for this portlet
     *
     * @param cacheDependencies a flag to cause render dependencies to be cached
     */
    public void setCacheRenderDependencies(boolean cacheDependencies) {
        cacheRenderDependencies = cacheDependencies;
    }

    /**
     * A flag indicating whether render dependencies for this portlet should be cached
     *
     * @return true if render dependencies should be cached
     */
    public boolean isCacheRenderDependencies() {
        return cacheRenderDependencies;
    }

    /**
     * Overrides the base class to return false when asynchronous content is enabled and contentOnly is false.
     *
     * @return true if the portlet render is cacheable, false otherwise
     */
    public boolean isRenderCacheable() {
        // A full render with async content is never cacheable. A content-only render follows the
        // base class decision.
        return super.isRenderCacheable() && (!isAsyncContent() || contentOnly);
    }

    public boolean isReturnContentToCaller() {
        // Both conditions are required: the _windowLabel parameter equals this portlet's label,
        // and the x-bea-rt-client header is exactly "true".
        boolean returnToCaller =
        getLabel().equals(getRequest().getParameter("_windowLabel"));
        returnToCaller = returnToCaller && "true".equals(
            getRequest().getHeader("x-bea-rt-client"));
        return returnToCaller;
    }

    /**
     * Returns false as soon as any identifier resolves to suspended. The checks run in order:
     * definition label, instance label, definition id, then instance id. Without a service level
     * manager, or with no defined levels, it always returns true.
     */
    protected boolean checkServiceLevel() {
        ServiceLevelManager slm = getContext().getServiceLevelManager();
        if (slm != null && slm.hasDefinedServiceLevels()) {
            // Check the definition label first
            PortletServiceLevel serviceLevel =
                slm.getServiceLevelForDefinitionLabel(getDefinitionLabel());
            if (serviceLevel.equals(PortletServiceLevel.suspended)) {
                return false;
            }

            // Then check instance label
            serviceLevel =
                slm.getServiceLevelForInstanceLabel(getLabel());
            if (serviceLevel.equals(PortletServiceLevel.suspended)) {
                return false;
            }

            // If none of those were suspended, try the definition id
            serviceLevel =
                slm.getServiceLevelForDefinitionId(getDefinitionId());
            if (serviceLevel.equals(PortletServiceLevel.suspended)) {
                return false;
            }

            // And finally, the instance id
            serviceLevel =
                slm.getServiceLevelForInstanceId(getInstanceId());
            if (serviceLevel.equals(PortletServiceLevel.suspended)) {
                return false;
            }
        }

        // If we made it this far, then we're valid
        return true;
    }

    /**
     * The portlet is marked for rendering before the base class invalidates the cache.
     */
    public void invalidateCache() {
        AjaxHelper.ensureRender( this );
        super.invalidateCache();
    }

    public void setRenderOnAjaxRequest( boolean render ) {
        // Has no effect outside an ajax request.
        if ( !getContext().isAjaxRequest() ) {
            return;
        }
        if ( render ) {
            AjaxHelper.ensureRender( this );
        } else {
            // Limiting to prerender applies only when the portlet is not part of a larger ajax
            // request. Otherwise the portlet keeps its full run.
            if ( !AjaxHelper.isPartOfBiggerRequest( this ) ) {
                setRunUntil( Ajaxable.RunUntil.RUN_UNTIL_PRERENDER );
                setRunChildrenUntil( Ajaxable.RunUntil.RUN_UNTIL_PRERENDER );
            }
        }
    }

    protected boolean canFixChildListSize() {
        return false;
    }

    /**
     * Captures the labels, dependencies URI and theme name at construction time. Later changes to
     * the portlet are not reflected. The theme name stays null when there is no theme.
     */
    private static class PortletDependenciesLocator implements DependenciesLocator {

        private String definitionLabel;
        private String instanceLabel;
        private String lafDependenciesUri;
        private String themeName;

        PortletDependenciesLocator(Portlet portlet) {
            definitionLabel = portlet.getDefinitionLabel();
            instanceLabel = portlet.getInstanceLabel();
            lafDependenciesUri = portlet.getLafDependenciesUri();
            Theme theme = portlet.getTheme();
            if (theme != null) {
                themeName = theme.getName();
            }
        }

        public String getDefinitionLabel() {
            return definitionLabel;
        }

        public String getInstanceLabel() {
            return instanceLabel;
        }

        public String getLafDependenciesUri() {
            return lafDependenciesUri;
        }

        public String getThemeName() {
            return themeName;
        }
    }

    /**
     * Walks the whole subtree. Controls with no renderer are left as they are, content renderers
     * are cleared to null, and every other renderer is replaced with a NullControlRenderer.
     */
    protected  void setRendererToNull(UIControl control) {
        Renderer nullRenderer = new NullControlRenderer();
        Renderer renderer = control.getRenderer();
        if (renderer != null) {
            if (renderer instanceof ContentControlRenderer) {
                control.setRenderer(null);
            } else {
                control.setRenderer(nullRenderer);
            }
        }
        Iterator i = control.getChildren();
        while (i.hasNext()) {
            UIControl child = (UIControl) i.next();
            setRendererToNull(child);
        }
    }
}
