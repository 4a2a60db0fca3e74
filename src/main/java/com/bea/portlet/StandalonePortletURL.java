package com.bea.portlet;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.servlets.controls.ControlContext;
import com.bea.netuix.servlets.controls.ControlContextUtil;
import com.bea.netuix.servlets.controls.application.Desktop;
import com.bea.netuix.servlets.controls.application.DesktopPresentationContext;
import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.controls.application.Theme;
import com.bea.netuix.servlets.controls.application.ThemePresentationContext;
import com.bea.netuix.servlets.controls.application.backing.DesktopBackingContext;
import com.bea.netuix.servlets.controls.application.laf.ContentType;
import com.bea.netuix.servlets.controls.application.laf.ContentTypeTools;
import com.bea.netuix.servlets.controls.page.BookPresentationContext;
import com.bea.netuix.servlets.controls.page.PagePresentationContext;
import com.bea.netuix.servlets.controls.portlet.PortletPresentationContext;
import com.bea.netuix.servlets.controls.portlet.backing.PortletBackingContext;
import com.bea.netuix.servlets.controls.window.ButtonPresentationContext;
import com.bea.netuix.servlets.controls.window.WindowCapabilities;
import com.bea.netuix.servlets.controls.window.WindowPresentationContext;
import com.bea.netuix.servlets.manager.AppContext;
import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.netuix.servlets.services.IContainerServices;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Class which generates URL's to specific portlets in a portal environment.
 * <p>
 * A <code>StandalonePortletURL</code> does not need to be associated with
 * any portlet context.  To create a StandalonePortletURL, perform the following steps:
 * <ol>
 *   <li>
 *     Gather the parameters for the given URL by reading them
 *     from the current <code>HttpServletRequest</code> or setting
 *     them directly.
 *   </li>
 *   <li>
 *     Provide a request and response objects to the
 *     constructor and formulate the target URL using the
 *     <code>toString()</code> method.
 *   </li>
 * </ol>
 * <p>
 * <b>Use</b>
 * <pre>
 * public void doServletRequest(HttpServletRequest request, HttpServletResponse response) {
 *    StandalonePortletURL url = StandalonePortletURL.createStandalonePortletURL(request, response);
 *    url.setPortletUri("portlet:id=table");
 *    url.setContentMode(ContentMode.FRAGMENT);
 *    url.setContentOnly(true);
 *    response.sendRedirect(url.toString());
 * }
 * </pre>
 */
public class StandalonePortletURL extends WindowURL {
    /**
     * The key to the parameter that represents the value of {@link #setContentOnly}.
     */
    public static final String KEY_CONTENT_ONLY = "_portlet.contentOnly";
    /**
     * The key to the parameter that represents the value of {@link #setContentMode}.
     */
    public static final String KEY_CONTENT_MODE = "_portlet.contentMode";

    /**
     * The key to the parameter turning on/off asynchronous discovery
     */
    public static final String KEY_ASYNC = "_portlet.async"; // can be set to true or false
    /**
     * The key to the parameter that represents the async mode.
     */
    public static final String KEY_ASYNC_MODE = "_portlet.asyncMode";
    /**
     * Written in toString only when the desktop has disconnected mode enabled and the request does
     * not already carry the parameter.
     */
    public static final String KEY_DISC_ENABLED = "_portlet.discEnabled";

    /**
     * The key to the parameter that represents the unique id of the look and feel.
     */
    public static final String KEY_LAF_UNIQUE_ID = "_portlet.lafUniqueId";
    /**
     * Filled from the UIContext portal key in toString unless the request already carries it.
     * Stripped when desktop state is not shared.
     */
    public static final String KEY_PORTAL_URL = "_portlet.portalUrl";
    /**
     * Filled from the UIContext desktop unique id in toString unless the request already carries
     * it. Stripped when desktop state is not shared.
     */
    public static final String KEY_PORTAL_ID = "_portlet.portalId";
    /**
     * Defines the streaming portlet URL path element.
     *
     * @deprecated
     */
    @Deprecated
    public static final String STREAMING_PORTLET_URL_PATTERN = "/portletmanager/";
    /**
     * The key to the parameter that marks a URL as a streaming portlet URL.
     */
    public static final String KEY_STREAMING = "_nfsp";
    /**
     * The key to the parameter that represents the title of the portlet
     * to override the JSR title
     */
    public static final String KEY_TITLE = "_portlet.title";

    /**
     * The key to the application/portlet parameter that sets location of
     * the skeleton to load.
     */
    public static final String KEY_SKELETON = "_portlet.skeleton";

    /**
     * The key to the application/portlet parameter that sets location
     * of where to load skeleton from.
     */
    public static final String KEY_SKELETON_PATH = "_portlet.skeletonPath";

    /**
     * The key to the application/portlet parameter that determines
     * which brain rule to load portlet skeletons from.
     */
    public static final String KEY_SKELETON_CHROMOSOME = "_portlet.skeletonChromosome";

    /**
     * The key to the application/portlet parameter that sets
     * location of skin to load.
     */
    public static final String KEY_SKIN = "_portlet.skin";

    /** The key to the application/portlet parameter that sets
     * location of where to load skin from.
     */
    public static final String KEY_SKIN_PATH = "_portlet.skinPath";

    /**
     * The key to the application/portlet parameter that determines
     * which brain rule to load portlet skins from.
     */
    public static final String KEY_SKIN_CHROMOSOME = "_portlet.skinChromosome";

    public static final String KEY_DEFAULT_WINDOW_ICON = "_portlet.defaultWindowIcon";
    public static final String KEY_DEFAULT_WINDOW_ICON_PATH = "_portlet.defaultWindowIconPath";
    /**
     * The key to the portal-derived parameter representing the name of the
     * parent theme.
     */
    public static final String KEY_THEME_NAME = "_portlet.themeName";

    /**
     * The key to the portal-derived parameter representing whether the
     * portlet is set up to use the alternate portlet skeleton
     */
    public static final String KEY_THEME_ALT_SKELETON = "_portlet.themeAltSkeleton";

    /**
     * The key to the portal-derived parameter representing whether the
     * portlet is set up to use the alternate portlet skin.
     */
    public static final String KEY_THEME_ALT_SKIN = "_portlet.themeAltSkin";

    /**
     * The key to the portal-derived parameter representing the skeleton chromosome
     * used by the theme
     */
    public static final String KEY_THEME_SKELETON_CHROMOSOME = "_portlet.themeSkeletonChromosome";

    /**
     * The key to the portal-derived parameter representing the skin chromosome
     * used by the theme.
     */
    public static final String KEY_THEME_SKIN_CHROMOSOME = "_portlet.themeSkinChromosome";

    /**
     * The key to the portal-derived parameter representing the Content Type
     * either as Full or Fragment.
     */
    public static final String KEY_PORTAL_CONTENT_TYPE = "_portlet.contentType";

    /**
     * The key to the parameter representing the portlet instance label.
     */
    public static final String KEY_PORTLET_INSTANCE_LABEL = "_portlet.instanceLabel";

    /**
     * The possible settings of {@link #setContentMode}.
     */
    public enum ContentMode {
        /**
         * Indicates that content should be in full document mode.
         */
        FULL,

        /**
         * Indicates that content should be in fragment mode.
         */
        FRAGMENT
    }

    /**
     * Factory method to create a standalone portlet URL based
     * on a request/response pair.
     *
     * @param request  the HttpServletRequest from which this URL derives
     * @param response the HttpServletResponse the response that the eventual
     *                 timester request facilitates
     * @return A <code>StandalonePortletURL</code> object suitable
     *         for representing a portlet URL given the current request and response.
     */
    public static StandalonePortletURL createStandalonePortletURL(HttpServletRequest request, HttpServletResponse response) {
        return new StandalonePortletURL(request, response);
    }

    /**
     * Factory method to create a standalone portlet URL based on
     * a request/response pair for a specific window label.
     *
     * @param request  the HttpServletRequest from which this URL derives
     * @param response the HttpServletResponse the response that the eventual
     *                 timester request facilitates
     * @return A <code>StandalonePortletURL</code> object suitable
     *         for representing a portlet URL given the current request and response.
     */
    public static StandalonePortletURL createStandalonePortletURL(HttpServletRequest request,
                                                                  HttpServletResponse response, String windowLabel) {
        return new StandalonePortletURL(request, response, windowLabel);
    }

    /**
     * This value is set in the PortletServletRequest or by invoking
     * Servlet.getServletName in the absence of a PortletServletRequest; it is
     * used by <code>getPortletNamespace()</code>. If not set, it is
     * derived from the servlet configuration. See its description in
     * <code>getPortletNamespace()</code>.
     *
     * @deprecated we no longer need a separate concept of servletPortletName, it is the same as
     * the portletName.  The portletName is derived from the WindowLabel
     */
    @Deprecated
    private String servletPortletName;

    // instance id is used as key parameter (secondary key) if instanceLabel is specified
    private String instanceId;

    // instance label is primary way of referring to target portlet
    private String instanceLabel;

    // portlet URI works very much like instance label, there are cases where this is the primary key
    private String portletUri;

    /**
     * Indicates that the portlet window state is intended to be shared with the desktop.
     * This mean that the <code>StandalonePortletURL</code> would have to have the real
     * path set to something safe given the current presentation state. It defaults to true.
     *
     * @deprecated All AJAX-able Portlets must be in the same web application as the desktop,
     * thich means they can hit .portal and can always get modified
     */
    @Deprecated
    private boolean desktopStateShared = true;

    /**
     * Indicates this object explicitly had portletUri set.
     */
    private String explicitPortletUri;

    /**
     * Indicates this object explicitly had setContentOnly called.
     * If false, we will use the dynamic value.
     */
    private boolean explicitContentOnly;

    /**
     * Indicates this object explicitly had setContentMode called.
     * If false, we will use the dynamic value.
     */
    private boolean explicitContentMode;

    /**
     * Indicates that the derived parameters have already been added to this URL
     * and should not be added again.
     */
    private boolean paramsLoaded;

    /**
     * Protected constructor. Clients should invoke
     * {@link #createStandalonePortletURL(HttpServletRequest, HttpServletResponse, String)} or
     * {@link #createStandalonePortletURL(HttpServletRequest, HttpServletResponse)}
     * to get a PortletURL instance.
     */
    protected StandalonePortletURL(HttpServletRequest request, HttpServletResponse response) {
        super(request, response);
    }

    /**
     * Protected constructor. Clients should invoke
     * {@link #createStandalonePortletURL(HttpServletRequest, HttpServletResponse, String)} or
     * {@link #createStandalonePortletURL(HttpServletRequest, HttpServletResponse)}
     * to get an instance.
     */
    protected StandalonePortletURL(HttpServletRequest request, HttpServletResponse response, String windowLabel) {
        super(request, response, windowLabel);
    }

    /**
     * Sets WebLogic Portal specific portlet name for web applications where
     * the name under which a portlet is mapped in <code>web.xml</code> does not match
     * the portlet name as defined in <code>portlet.xml</code>.
     * Should be attempted (or verified) whenever doing something like rendering a
     * Streaming Portlet in a page that has not received a RenderRequest (like a struts
     * application).
     *
     * @param portletName the portlet name
     * @deprecated we no longer need a separate concept of servletPortletName, it is the same as
     * the portletName    The portletName is derived from the WindowLabel
     */
    @Deprecated
    public void setPortletServletName(String portletName) {
        this.servletPortletName = portletName;
    }

    /**
     * Gets a Portlet ServletName.
     *
     * @return the servlet name
     * @deprecated we no longer need a separate concept of servletPortletName, it is the same as
     * the portletName    The portletName is derived from the WindowLabel
     */
    @Deprecated
    public String getPortletServletName() {
        return this.servletPortletName;
    }

    /**
     * Indicates whether or not the request for this URL will return JUST the content
     * (the inside of the window) or the entire page.
     * <p>
     * Returning just the content is useful when the URL is going to be submitted via
     * a tag that uses Javascript to write the fetched page to a small layer on the browser,
     * such as the example of a "drop down" that happens when clicking on a window button.
     * </p>
     *
     * @return <code>true</code> if just the window should be returned
     */
    public boolean isContentOnly() {
        // An absent parameter reads as false, since Boolean.valueOf of null returns false. Only a
        // case-insensitive "true" reads as true.
        return Boolean.valueOf(getParameter(KEY_CONTENT_ONLY));
    }

    /**
     * True to indicate that this PortletURL will only retrieve content from the portlet.
     * It is possible to further change the mode to produce full content via {@link #setContentMode}.
     *
     * @param contentOnly <code>true</code> indicates that just the content should be returned.
     */
    public void setContentOnly(boolean contentOnly) {
        // Removing first keeps exactly one value. The flag marks the value as explicit, so a
        // detached URL's immortalizer keeps it.
        if (getParameter(KEY_CONTENT_ONLY) != null) {
            removeParameter(KEY_CONTENT_ONLY);
        }
        addParameter(KEY_CONTENT_ONLY, Boolean.toString(contentOnly), false, true);
        explicitContentOnly = true;
    }

    /**
     * Returns what content mode this PortletURL should use when retrieving content.
     * It is a finer-grained version of {@link #isContentOnly()}.
     *
     * @return the content mode that is used
     */
    public ContentMode getContentMode() {
        // An absent parameter makes Enum.valueOf throw NullPointerException. A value that is not a
        // constant name, such as lowercase "full", throws IllegalArgumentException.
        return ContentMode.valueOf(getParameter(KEY_CONTENT_MODE));
    }

    /**
     * Sets what type of content we should retrieve from the portlet. This can either be
     * "full" content or "fragment". The difference is that fragment content assumes that
     * the current page's dom is already set up with proper skin and skeleton
     * directives. Fragment mode improves size of content and network performance at the
     * cost of being less dynamic. If combined with {@link #setContentOnly}, the HTML content
     * produced will look just like the non-JS version of the portlet.
     */
    public void setContentMode(ContentMode contentMode) {
        // Null leaves any existing mode in place and does not mark the mode as explicit.
        if (contentMode != null) {
            if (getParameter(KEY_CONTENT_MODE) != null) {
                removeParameter(KEY_CONTENT_MODE);
            }
            addParameter(KEY_CONTENT_MODE, contentMode.name(), false, true);
            explicitContentMode = true;
        }
    }

    /** Indicates whether or not the URL will preserve application context, if set to true
     * the URL will additionally contain in the form of parameters the chromosome, values of
     * the desktop within which it was constructed, such as, theme settings, urls to skeletons
     * and skins laf string etc.
     *
     * @return <code>true</code> if the desktop state is to be shared with the underlying
     * portlet window for this URL.
     */
    @Deprecated
    public boolean isDesktopStateShared() {
        return this.desktopStateShared;
    }

    /**
     * Sets whether or not the URL will preserve application context, if set to true
     * the URL will additionally contain in the form of parameters the chromosome, values of
     * the desktop within which it was constructed, such as, theme settings, urls to skeletons
     * and skins laf string etc.
     */
    @Deprecated
    public void setDesktopStateShared(boolean shareDesktopState) {
        this.desktopStateShared = shareDesktopState;
    }

    /**
     * Sets the window label (portlet to send request to) for this StandalonePortletURL.
     *
     * @param windowLabel the window label.
     */
    @Override
    public void setWindowLabel(String windowLabel) {
        // Null is ignored, and the existing label stays in place.
        if (windowLabel == null) {
            return;
        }
        super.setWindowLabel(windowLabel);

        // if explicit portletUri config has begun, no need to set instanceLabel
        // the explicit portletURI takes precedent
        String contextWindowLabel = getContextWindowLabel();
        // An explicit portlet URI takes precedence. The _windowLabel parameter is removed unless
        // the new label equals the label of the window now being rendered, and the conflict is
        // logged.
        if (explicitPortletUri != null && !windowLabel.equals(contextWindowLabel)) {
            removeParameter("_windowLabel"); // if explicit portletUri config has begun, remove instanceLabel
            NetUIxLoggerFactory.getLogger().tooManyStandalonePortletUrlParms(windowLabel, this.explicitPortletUri);
        }
    }

    /**
     * {@link StandalonePortletURL} supports targeting <code>canTarget=false</code> portlet/window
     * by portlet URI. When a portlet URI is configured for a URL, the owning window label should not be set
     * but each URL can only target a single portlet.
     * <p/>
     * There are cases where a portlet URI is defined for a portlet but multiple windows of that
     * portlet need to be present on the page.  This causes the window label of the requesting page to
     * take precedence and if URI is set too, it is ignored.  To make sure this portletUri setting
     * is used under such circumstances, any existing window label is cleared out.  If an existing window
     * label was around, it is logged.
     *
     * @param portletUri the URI of the portlet to target
     */
    public void setPortletUri(String portletUri) {
        if (portletUri != null) {
            // Read before _windowLabel is removed so the overridden label can still be logged. No
            // log is written when it equals the current context window label.
            String currentWindowLabel = getWindowLabel(); // save off
            this.explicitPortletUri = portletUri;
            removeParameter("_windowLabel"); // clear out window label to ensure the above URI is used on creation
            String contextWindowLabel = getContextWindowLabel();
            if (currentWindowLabel != null && !currentWindowLabel.equals(contextWindowLabel)) {
                NetUIxLoggerFactory.getLogger().tooManyStandalonePortletUrlParms(currentWindowLabel, this.explicitPortletUri);
            }

        }
    }

    @Override
    public Object clone() {
        // Built with the two-argument factory, and the state is then copied field by field.
        // explicitContentOnly and explicitContentMode are not copied and start false in the clone.
        // A copied paramsLoaded of true makes the clone skip parameter derivation in toString.
        StandalonePortletURL clone = createStandalonePortletURL(httpRequest, httpResponse);
        GenericURL.copyInfo(this, clone);
        clone.servletPortletName = servletPortletName;
        clone.instanceId = instanceId;
        clone.instanceLabel = instanceLabel;
        clone.portletUri = portletUri;
        clone.desktopStateShared = desktopStateShared;
        clone.explicitPortletUri = explicitPortletUri;
        clone.paramsLoaded = paramsLoaded;
        return clone;
    }

    /**
     * Converts this to a String format.
     *
     * @return the String representation
     */
    @Override
    public String toString(boolean includeAllEmptyParameters) {
        updateURL();

        if (!paramsLoaded) {
            // Runs once per instance because paramsLoaded guards this block. The immortalizer
            // captures the explicit-URI, content-only and content-mode flags at this moment, so
            // calling setPortletUri, setContentOnly or setContentMode after the first toString
            // does not change which parameters it strips.
            addImmortalizer(new StandaloneParameterImmortalizer(isDesktopStateShared(), explicitPortletUri != null, explicitContentOnly, explicitContentMode));

            // get the laf unique id so we can tell when laf changed across requests
            LookAndFeel laf = LookAndFeel.getLookAndFeel(this.httpRequest);
            if (laf != null) {
                addParameter(KEY_LAF_UNIQUE_ID, laf.getUniqueId(), false, true);
            }

            // if there was no parent book or page, abort this could happen if the URI
            // was passed into the portlet
            // note that null lastThemePresCtx also indicates there was not parent page or book

            ThemePresentationContext lastThemePresCtx = null;

            final String contextWindowLabel = getWindowLabel();

            // Theme parameters are derived only when portletUri is null. When the target window
            // label differs from the window now being rendered, the theme comes from the target
            // portlet's hierarchy. Otherwise, including when there is no label, the current theme
            // is used.
            if (this.portletUri == null) { // URI needs to be concrete if its being used
                //load from the portlet parents page or book
                final String lookupWindowLabel = getContextWindowLabel();
                if (contextWindowLabel != null && (lookupWindowLabel == null ||
                        !lookupWindowLabel.equals(contextWindowLabel))) {
                    DesktopPresentationContext dpc = DesktopPresentationContext.
                            getDesktopPresentationContext(this.httpRequest);
                    if (dpc != null) {
                        PortletPresentationContext ppc = dpc.
                                getPortletPresentationContextRecursive(contextWindowLabel);
                        if (ppc != null) {
                            lastThemePresCtx = ppc.getThemePresentationContext();
                            if (lastThemePresCtx == null) { // support of nested books/pages.
                                PagePresentationContext ppc2 = ppc.getParentPagePresentationContext();
                                BookPresentationContext bpc2 = null;
                                if (lastThemePresCtx == null && (ppc2 != null || bpc2 != null)) {
                                    if (ppc2 != null) {
                                        lastThemePresCtx = ppc2.getThemePresentationContext();
                                        bpc2 = ppc2.getParentBookPresentationContext();
                                        ppc2 = ppc2.getParentPagePresentationContext();
                                    } else {
                                        lastThemePresCtx = bpc2.getThemePresentationContext();
                                        ppc2 = bpc2.getParentPagePresentationContext();
                                        bpc2 = bpc2.getParentBookPresentationContext();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    //load from the current book if we're still in the same book or page as the original win label,
                    // or there is no win label (in which case it defaults to the current window)
                    lastThemePresCtx = Theme.getCurrentThemePresentationContext(this.httpRequest);
                }
            }

            // A null or empty theme name adds none of the five theme parameters. The two alt flags
            // are always "true" or "false", but the chromosome parameters are dropped when null or
            // empty by the addParameter override.
            if (lastThemePresCtx != null && !"".equals(lastThemePresCtx.getName())) {
                addParameter(KEY_THEME_NAME, lastThemePresCtx.getName(), false, true);
                addParameter(KEY_THEME_ALT_SKELETON, Boolean.valueOf(lastThemePresCtx.isUsingAltSkeleton()).toString(), false, false);
                addParameter(KEY_THEME_ALT_SKIN, Boolean.valueOf(lastThemePresCtx.isUsingAltSkin()).toString(), false, false);
                addParameter(KEY_THEME_SKELETON_CHROMOSOME, lastThemePresCtx.getSkeletonChromosome(), false, true);
                addParameter(KEY_THEME_SKIN_CHROMOSOME, lastThemePresCtx.getSkinChromosome(), false, true);
            }

            // check if this is a float tab so we'll route there correctly in portal servlet
            ButtonPresentationContext context = ButtonPresentationContext.getButtonPresentationContext(this.httpRequest);
            // Marks URLs built under a float button so the portal servlet routes them to the float
            // view.
            if (context != null && WindowCapabilities.FLOAT.getName().equals(context.getName())) {
                addParameter("_nfpsid", "float", false, false);
            }

            // Portal identity parameters are added only when desktop state is shared and neither a
            // path nor a contextual path was set on this URL. A value the incoming request already
            // carries is not added again here.
            if (this.desktopStateShared &&  // not detached
                    getPath() == null && getContextualPath() == null) {    // contextualpath or path not set then add below params.
                UIContext ctx = UIContext.getFromRequest(this.httpRequest);
                if (ctx != null) {
                    // If the portalUrl not manually set then set it (basically pass it on)
                    if (this.httpRequest.getParameter(KEY_PORTAL_URL) == null) {
                        addParameter(KEY_PORTAL_URL, ctx.getPortalKey(), false, true);
                    }
                    if (this.httpRequest.getParameter(KEY_PORTAL_ID) == null) {
                        addParameter(KEY_PORTAL_ID, ctx.getDesktopUniqueId(), false, true);
                    }
                    ContentType contentType = ContentTypeTools.getContentType(this.httpRequest);
                    if (contentType != null && this.httpRequest.getParameter(KEY_PORTAL_CONTENT_TYPE) == null) {
                        addParameter(KEY_PORTAL_CONTENT_TYPE, contentType.toString(), false, true);
                    }
                }

                Desktop desktop = getDesktop();
                if (desktop != null) {
                    // pass along the async mode
                    String asyncMode = desktop.getAsyncMode();
                    // The request's own async mode wins. Both the _portlet.asyncMode and _nfam
                    // request parameters suppress copying the desktop's mode.
                    if (asyncMode != null && this.httpRequest.getParameter(KEY_ASYNC_MODE) == null && this.httpRequest.getParameter("_nfam") == null) {
                        addParameter(KEY_ASYNC_MODE, asyncMode);
                    }
                    // pass along the disconnected mode
                    boolean disc = desktop.isDiscEnabled();
                    // Only an enabled state is written, so an absent parameter means disconnected
                    // mode is off.
                    if (disc && this.httpRequest.getParameter(KEY_DISC_ENABLED) == null) {
                        addParameter(KEY_DISC_ENABLED, String.valueOf(disc));
                    }
                }
            }

            addAjaxNoRewriteParam();

            // Set only after every derived parameter has been added, so a later toString reuses
            // them rather than adding duplicates.
            paramsLoaded = true;
        }

        return super.toString(includeAllEmptyParameters);
    }

    /**
     * Loads from the context instanceId, instanceLabel.
     */
    private void loadFieldsFromContext() {
        // reset since we are dynamically loading them
        this.instanceId = null;
        // Cleared first so values from an earlier call do not survive when neither a presentation
        // nor a backing context is found.
        this.instanceLabel = null;
        this.portletUri = null;
        String newtitle = null;

        // lets find the instance label
        PortletPresentationContext pc = getPresentationContext(this.httpRequest);
        if (pc != null) {
            this.instanceId = pc.getInstanceId();
            this.instanceLabel = pc.getInstanceLabel();
            this.portletUri = pc.getPortletUri();
            newtitle = pc.getTitle();
        } else { // lets check see if we in the proper phase to get the instance label and uri
            PortletBackingContext pbc = getBackingContext(this.httpRequest);
            if (pbc != null) {
                this.instanceId = pbc.getInstanceId();
                this.instanceLabel = pbc.getInstanceLabel();
                this.portletUri = pbc.getPortletUri();
                newtitle = pbc.getTitle();
            }
            else {
                // if a window label has been set, there is a huge chance that someone calls this method is trying to create a portlet URL
                //   this is bad, a portlet URL could be sent across to another instance of the portlet
                if (getWindowLabel() != null && this.explicitPortletUri != null) {
                    NetUIxLoggerFactory.getLogger().wrongPhaseStandaloneURL();
                }
            }
        }

        // only set a title if no explicit portlet URI was used
        if (newtitle != null && this.explicitPortletUri == null) {
            @SuppressWarnings({"unchecked"})
            List titleParam = getParameters(KEY_TITLE);
            if (titleParam != null) {
                titleParam.clear(); // remove any titles already in the URL parms
            }
            addParameter(KEY_TITLE, newtitle, false, true);
        }
    }

    /**
     * Adds the path to the buffer as long as not already part of the URL.
     *
     * @param buf         the buffer holding the URL so far
     * @param httpRequest the request
     * @return the buffer of the URL constructed so far.
     */
    @SuppressWarnings({"deprecation"})
    @Deprecated
    protected StringBuffer appendPathWhenNull(StringBuffer buf, HttpServletRequest httpRequest) {
        // Deprecated bridge that copies through a StringBuilder. Content appended to the returned
        // buffer does not reach the original buf.
        StringBuilder b = new StringBuilder(buf.toString());
        b = appendPathWhenNull(b, httpRequest);
        return new StringBuffer(b.toString());
    }

    /**
     * Adds the path to the buffer as long as not already part of the URL.
     *
     * @param buf         the buffer holding the URL so far
     * @param httpRequest the request
     * @return the buffer of the URL constructed so far.
     */
    @SuppressWarnings({"deprecation", "VariableNotUsedInsideIf"})
    @Override
    protected StringBuilder appendPathWhenNull(StringBuilder buf, HttpServletRequest httpRequest) {
        // must load from protected attributes
        loadFieldsFromContext();

        IContainerServices impl = ContainerServicesFactory.getContainerServices();

        boolean inSpring = AppContext.appContextSet(httpRequest); // may be a standard deployment so make sure that didnt happen
        AppContext ac = null;
        if (inSpring) {
            ac = AppContext.getAppContext(httpRequest);
        }

        // handle different ways of targeting a portlet on a portal page.
        // the portlet URI is the primary key to the parent portlet if declared since it is never made concrete for vanilla scenarios
        if (explicitPortletUri != null) {
            // ac is non-null only when inSpring is true, so the order of this condition must stay
            // as it is. On a dot-portal or non-Spring request the primary-instance lookup is
            // skipped.
            if (inSpring && !ac.isDotPortal()) {
                try {
                    // check for primary instance id
                    Integer id = impl.getNetUIxServices().getPrimaryInstanceId(explicitPortletUri, httpRequest);
                    // log a warning if the URI doesnt resolve to a portlet instance
                    // check to suppress the warning when the portletUri points to an excluded dir or if its a resolvable uri.
                    if (id == null) {
                        // When no primary instance exists, the URL falls back to the static
                        // portlet URI path. The warning is suppressed when the URI starts with any
                        // configured excluded scanning directory.
                        this.instanceId = null;
                        this.portletUri = explicitPortletUri; // backup to portlet uri
                        boolean logWarning = true;
                        String[] skipDirs = AppDescriptor.getInstance().getExcludedScanningDirs();
                        for (int i=0; i<skipDirs.length; i++) {
                            String skipDir = skipDirs[i];
                            // if it starts with the excluded dir, don't log the warning
                            if (explicitPortletUri.startsWith(skipDir)) {
                                logWarning = false;
                                break;
                            }
                        }
                        if (logWarning) {
                            NetUIxLoggerFactory.getLogger().cantFindPrimaryInstance(explicitPortletUri);
                        }
                    } else {
                        this.instanceId = id.toString(); // use primary instance
                    }

                } catch (Exception e) {
                    // Any lookup failure takes the same fallback to the portlet URI as a missing
                    // instance, but it is logged with the exception.
                    this.instanceId = null;
                    this.portletUri = explicitPortletUri; // backup to portlet uri
                    NetUIxLoggerFactory.getLogger().cantFindPrimaryInstance2(explicitPortletUri, e);
                }
            } else {
                this.portletUri = explicitPortletUri; // using on dot portal or classic (non-spring) skip lookup
            }
        }

        // check if want to go to Spring servlet and we are in spring desktop classloader
        if (instanceId != null && inSpring) {
            // make a streaming portlet URI
            if (getParameter(KEY_STREAMING) == null) {
                addParameter(KEY_STREAMING, "true", false, false);
            }
            // do NOT remove a slash character.
            String webAppName = httpRequest.getContextPath();
            buf = appendEnsureSeparator(buf, webAppName);
            buf = appendEnsureSeparator(buf, httpRequest.getServletPath()); // add action servlet (.portal)
            buf = appendEnsureSeparator(buf, ac.getPortalPath());
            buf = appendEnsureSeparator(buf, ac.getDesktopPath());
            // With an explicit URI the last segment is the primary instance id found by the lookup
            // above, for example 42. Otherwise it is the instance label loaded from the
            // presentation or backing context.
            if (explicitPortletUri != null) {
                buf = appendEnsureSeparator(buf, this.instanceId); // only use instance id if instance label was not set by custom tag
            } else {
                buf = appendEnsureSeparator(buf, this.instanceLabel); // prefer instance label if set to instance id to be set
            }
        }
        // can only create portletURI if we have both the portlet id and uri last since it may never resolve to a real path element in classic scenarios.
        else if (portletUri != null) {
            // make a static portlet URI
            // do NOT remove a slash character.
            String webAppName = impl.getWebappServices().getWebAppName(httpRequest);
            buf = appendEnsureSeparator(buf, webAppName);
            buf = appendEnsureSeparator(buf, portletUri);
        }
        else { // just append stuff so path is valid
            NetUIxLoggerFactory.getLogger().cantCreatePortletUrl(getWindowLabel());

            // make a static portlet URI
            // do NOT remove a slash character.
            String webAppName = impl.getWebappServices().getWebAppName(httpRequest);
            buf = appendEnsureSeparator(buf, webAppName);
            // Keeps the path well formed even though no portlet was found. For window label w1 the
            // segment is invalidPortletWithWindowLabel_w1.portlet, and for a null label it is
            // invalidPortletWithWindowLabel_null.portlet.
            buf = appendEnsureSeparator(buf, "invalidPortletWithWindowLabel_" + getWindowLabel() + ".portlet");
        }
        return buf;
    }

    /**
     * The names and values of a parameter must both be non-null.
     *
     * @param name  name of the parameter
     * @param value value of the parameter
     */
    @Override
    public void addParameter(String name, String value) {
        // Null or empty names and values are dropped without error. Derived values that are
        // missing, such as a null look-and-feel id or desktop mode, therefore never appear as
        // empty parameters.
        if (name != null && name.length() > 0 && value != null && value.length() > 0) {
            super.addParameter(name, value);
        }
    }

    /**
     * The names and values of a parameter must both be non-null.
     *
     * @param name        name of the parameter
     * @param value       value of the parameter
     * @param encodeName  indicates whether the name should be encoded
     * @param encodeValue indicates whether the value should be encoded
     */
    @Override
    public void addParameter(String name, String value, boolean encodeName, boolean encodeValue) {
        // Same rule as the two-argument form: a null or empty name or value adds nothing.
        if (name != null && name.length() > 0 && value != null && value.length() > 0) {
            super.addParameter(name, value, encodeName, encodeValue);
        }
    }

    /**
     * Gets presentation context for a Portlet.
     *
     * @param httpRequest the HTTP request
     * @return the portlet presentation context
     */
    private PortletPresentationContext getPresentationContext(HttpServletRequest httpRequest) {
        PortletPresentationContext pc = PortletPresentationContext.getPortletPresentationContext(httpRequest); // find in recursive call stack first
        // if window label is set and we are in the wrong portlet, we want to use the one that was targeted explicitly
        String windowLabel = getWindowLabel();
        // When a window label targets a different portlet than the one in the current call stack,
        // the portlet is searched for from the desktop presentation context. The search never
        // creates a context and returns null if the portlet is not found.
        if (windowLabel != null && (pc == null || !pc.getLabel().equals(windowLabel))) {
            // access the dpc from static method to cater for MAPN=true where the "this" dpc was not from the same hierarchy as that of target portlet.
            // starting from the "this" dpc, traverse the pres context hierarchy recursively till target portlet is found, dont create one
            // under normal circumstances, this dpc was always from the same hierarchy but this may not be true if MAPN=true
            DesktopPresentationContext dpc = DesktopPresentationContext.getDesktopPresentationContext(httpRequest);
            if (dpc != null) {
                pc = dpc.getPortletPresentationContextRecursive(windowLabel); // find up the stack, can NOT create without a backing
            }
        }
        return pc;
    }

    /**
     * Gets backing context for a Portlet.
     *
     * @param httpRequest the HTTP request
     * @return the portlet backing context
     */
    private PortletBackingContext getBackingContext(HttpServletRequest httpRequest) {
        PortletBackingContext pc = PortletBackingContext.getPortletBackingContext(httpRequest); // find in recursive call stack first
        // if window label is set and we are in the wrong portlet, we want to use the one that was targeted explicitly
        String windowLabel = getWindowLabel();
        // Same targeting rule as getPresentationContext, applied to backing contexts. A missing
        // desktop backing context keeps whatever the call stack returned, possibly a different
        // portlet's context.
        if (windowLabel != null && (pc == null || !pc.getLabel().equals(windowLabel))) {
            // access the dbc from static method to cater for MAPN=true where the "this" dbc was not from the same hierarchy as that of target portlet.
            // starting from the "this" dbc, traverse the backing context hierarchy recursively till target portlet is found, dont create one
            // under normal circumstances, this dbc was always from the same hierarchy but this may not be true if MAPN=true
            DesktopBackingContext dbc = DesktopBackingContext.getDesktopBackingContext(httpRequest);
            if (dbc != null) {
                pc = dbc.getPortletBackingContextRecursive(windowLabel); // find up the stack, can NOT create without a backing
            }
        }
        return pc;
    }

    /**
     * Gets the desktop from the desktop backing context, or from the presentation context
     * when no backing context is available.
     *
     * @return the desktop, or null if neither context is available
     */
    private Desktop getDesktop() {
        Desktop desktop = null;
        // The backing context is preferred. The presentation context is used only when there is no
        // backing context, and null is returned if both are missing.
        ControlContext context = DesktopBackingContext.getDesktopBackingContext(this.httpRequest);
        if (context == null) {
            context = DesktopPresentationContext.getDesktopPresentationContext(this.httpRequest);
        }

        if (context != null) {
            desktop = (Desktop) ControlContextUtil.getControlFromContext(context);
        }

        return desktop;
    }

    /**
     * Prefers the window presentation context. Falls back to the portlet backing context, and
     * returns null if neither exists or backing-context access throws IllegalStateException.
     */
    private String getContextWindowLabel() {
        String contextWindowLabel = null;
        WindowPresentationContext windowPresentationContext =
            WindowPresentationContext.getWindowPresentationContext(this.httpRequest);
        if (windowPresentationContext != null) {
            // this is true for ncdesktop
            contextWindowLabel = windowPresentationContext.getLabel();
        }
        else {
            // Backing-context access can throw IllegalStateException in the render phase, which is
            // treated as "no context window label".
            try {
                PortletBackingContext pbc = PortletBackingContext.getPortletBackingContext(this.httpRequest);
                if (pbc != null) {
                    // for fpb this is true as there is no ncdesktop in that pipeline
                    contextWindowLabel = pbc.getLabel();
                }
            }
            catch (IllegalStateException ise) {
                // Spec throws this exception if the portlet can't use PresentationContext.
                // (during render )
                // In this case, just return null
            }
        }
        return contextWindowLabel;
    }

    /**
     * This is a standalone URL.
     *
     * @return true
     */
    @Override
    protected boolean isStandalone() {
        // Always true for this class, which marks every instance as a standalone URL.
        return true;
    }

    /**
     * Immortalizes parameters for standalone case.  If desktop state is not shared, then the desktop state
     * is provided by setting look-and-feel information directly.
     */
    private static class StandaloneParameterImmortalizer implements PostbackURL.RequestParameterImmortalizer {

        /**
         * Applied to the URL's parameters. When desktop state is not shared, portal identity
         * parameters are replaced with explicit skeleton and skin settings from the request's look
         * and feel. For a detached URL, which is one with an explicit portlet URI, the content
         * flags not set explicitly on this URL are removed, and the async flag is always removed.
         */
        private boolean desktopStateShared;
        private boolean detached;
        private boolean contentOnly;
        private boolean contentMode;

        private StandaloneParameterImmortalizer(boolean desktopStateShared, boolean detached, boolean contentOnly, boolean contentMode) {
            this.desktopStateShared = desktopStateShared;
            this.detached = detached;
            this.contentOnly = contentOnly;
            this.contentMode = contentMode;
        }

        public void immortalizeRequestParameters(PostbackURL url, HttpServletRequest request) {
            if (!desktopStateShared) {
                url.removeParameter("_nfcd");
                url.removeParameter(StandalonePortletURL.KEY_PORTAL_URL);
                url.removeParameter(StandalonePortletURL.KEY_PORTAL_ID);
                url.removeParameter(StandalonePortletURL.KEY_PORTAL_CONTENT_TYPE);
                url.removeParameter(StandalonePortletURL.KEY_LAF_UNIQUE_ID);

                LookAndFeel laf = LookAndFeel.getLookAndFeel(request);
                if (laf != null) {
                    url.addParameter(StandalonePortletURL.KEY_SKELETON, laf.getSkeleton());
                    url.addParameter(StandalonePortletURL.KEY_SKELETON_PATH, laf.getSkeletonPath());
                    String skelChromosome = laf.getSkeletonChromosome();
                    // The chromosome parameters are added only when the look and feel defines them.
                    // Skeleton, skin and their paths go through addParameter unguarded.
                    if (skelChromosome != null) {
                        url.addParameter(StandalonePortletURL.KEY_SKELETON_CHROMOSOME, skelChromosome);
                    }
                    url.addParameter(StandalonePortletURL.KEY_SKIN, laf.getSkin());
                    url.addParameter(StandalonePortletURL.KEY_SKIN_PATH, laf.getSkinPath());
                    String skinChromosome = laf.getSkinChromosome();
                    if (skinChromosome != null) {
                        url.addParameter(StandalonePortletURL.KEY_SKIN_CHROMOSOME, skinChromosome);
                    }
                }
            }
            // only look at these if this URL is detached or if the URL specifically sets the params
            if (detached) {
                // Content-only and content-mode values survive on a detached URL only if they were
                // set explicitly on this URL.
                if (!contentOnly) {
                    url.removeParameter(KEY_CONTENT_ONLY);
                }
                if (!contentMode) {
                    url.removeParameter(KEY_CONTENT_MODE);
                }
                url.removeParameter(KEY_ASYNC);
            }
        }
    }
}
