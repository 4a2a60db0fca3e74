package com.bea.netuix.servlets.controls.application;

import com.bea.netuix.events.internal.LookAndFeelReinitEventImpl;
import com.bea.netuix.l10n.NetUIxExceptionTextFormatter;
import com.bea.netuix.laf.RenderFormat;
import com.bea.netuix.laf.genes.Chromosome;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.LifecycleStage;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.state.ControlStateReader;
import com.bea.netuix.nf.state.ControlStateWriter;
import com.bea.netuix.servlets.controls.AdministerableControl;
import com.bea.netuix.servlets.controls.ControlContext;
import com.bea.netuix.servlets.controls.ILocalizableControl;
import com.bea.netuix.servlets.controls.LocalizationControlHelper;
import com.bea.netuix.servlets.controls.NetUIxControl;
import com.bea.netuix.servlets.controls.application.laf.AggregateRenderDependencies;
import com.bea.netuix.servlets.controls.application.laf.AggregateScriptDependencies;
import com.bea.netuix.servlets.controls.application.laf.ComponentRenderDependencies;
import com.bea.netuix.servlets.controls.application.laf.ConfigurationInfo;
import com.bea.netuix.servlets.controls.application.laf.ConfigurationTools;
import com.bea.netuix.servlets.controls.application.laf.ContentTypeOverrides;
import com.bea.netuix.servlets.controls.application.laf.ContentTypeTools;
import com.bea.netuix.servlets.controls.application.laf.DependenciesLocator;
import com.bea.netuix.servlets.controls.application.laf.LookAndFeelConfigurable;
import com.bea.netuix.servlets.controls.application.laf.RenderDependenciesPaths;
import com.bea.netuix.servlets.controls.application.laf.RendererFactory;
import com.bea.netuix.servlets.controls.application.laf.ResourceTools;
import com.bea.netuix.servlets.controls.application.laf.ScriptDependencies;
import com.bea.netuix.servlets.controls.application.laf.Tag;
import com.bea.netuix.servlets.controls.application.laf.TagImpl;
import com.bea.netuix.servlets.controls.application.laf.TitlebarButtonOrder;
import com.bea.netuix.servlets.controls.application.laf.WindowConfiguration;
import com.bea.netuix.servlets.controls.application.laf.render.ComponentRenderDependenciesRenderer;
import com.bea.netuix.servlets.controls.util.ConfigUtil;
import com.bea.netuix.servlets.controls.util.SearchUtil;
import com.bea.netuix.servlets.manager.AppContext;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.netuix.servlets.util.ConcurrentCache;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * Control holding the look and feel of a desktop: the selected skeleton and
 * skin, their chromosomes, and the render and script dependencies collected
 * for the current request.
 */
public class LookAndFeel extends NetUIxControl
        implements AdministerableControl, LookAndFeelConfigurable,
                   ILocalizableControl {

    /**
     * Default skeleton identifier value, equals to "default" String.
     */
    public static final String DEFAULT_SKELETON_ID = "default";

    /**
     * Default base skeleton path value, equals to the default skeleton path.
     */
    public static final String DEFAULT_SKELETON_PATH =
            "/framework/skeletons/";

    /**
     * Default base feature path value.
     */
    public static final String DEFAULT_FEATURE_PATH =
            "/framework/features/";

    /**
     * Default skin identifier value, equals to "default" String.
     */
    public static final String DEFAULT_SKIN_ID = "default";

    /**
     * Default base skin path value, equals to the default skin path.
     */
    public static final String DEFAULT_SKIN_PATH = "/framework/skins/";

    /**
     * Default base directory containing skin images, relative to the
     * skin path.
     */
    public static final String[] DEFAULT_RELATIVE_SKIN_IMAGES_BASE_PATH =
            new String[]{"images"};

    /**
     * Default definition label of a look and feel.
     */
    public static final String DEFAULT_DEFINITION_LABEL = "default";

    /**
     * Attribute key for the active primary theme
     */
    public static final String KEY_PRIMARY_THEME =
            PrimaryTheme.class.getName();

    /**
     * Cache of discovered skin image paths, keyed by the base skin path,
     * the theme name and the image name. The cache is shared by all requests.
     */
    private static ConcurrentCache skinImagePathCache
            = new ConcurrentCache(true);

    /**
     * Cache of skin image search paths, based on the current skin and theme.
     * The cached object is the image search path relative to the web context
     * root.
     */
    private static ConcurrentCache skinImageSearchPathCache
            = new ConcurrentCache(true);

    /**
     * Flag indicating this lookandfeel has already been initialized.
     */
    private boolean isInited;

    /**
     * Flag indicating this lookandfeel has already been reinitialized.
     */
    private boolean isReinited;

    /**
     * Flag indicating this lookandfeel has already read in its configuration.
     */
    private boolean isConfiged;

    /**
     * If set, init() skips configuration on a postback that has saved
     * state for this control, leaving it to loadState().
     */
    private boolean delayConfig;

    /**
     * True if running on the producer, False otherwise.
     */
    private boolean runningOnProducer;

    /**
     * Holder for all render dependencies
     * (to be included at render time).
     */
    private AggregateRenderDependencies renderDependencies;

    /**
     * Holder for all script dependencies
     * (to be included at render time).
     */
    private AggregateScriptDependencies scriptDependencies;

    /**
     * Absolute or relative render dependency paths for the skeleton.
     */
    private RenderDependenciesPaths skeletonRenderDependenciesPaths;

    /**
     * Absolute or relative render dependency paths for the skin.
     */
    private RenderDependenciesPaths skinRenderDependenciesPaths;

    /**
     * Map with global WindowRenderDependenciesPaths objects, looked up
     * by key.
     */
    private Map<String, WindowConfiguration.WindowRenderDependenciesPaths> windowRenderDependenciesPaths;

    /**
     * The selected skeleton chromosome.
     */
    private Chromosome skeletonChromosome;

    /**
     * The selected skin chromosome.
     */
    private Chromosome skinChromosome;

    /**
     * The render format of the desktop.
     */
    private RenderFormat renderFormat;

    /**
     * The content type overrides for the look and feel.
     */
    private ContentTypeOverrides contentTypeOverrides;

    /**
     * The renderer factory for the look and feel.
     */
    private RendererFactory rendererFactory;


    /**
     * Selected skeleton to use.
     */
    private String skeletonId;

    /**
     * Base skeleton path intended to contain skeletons.  The location of a
     * skeleton is this directory, with the skeleton name specified as a
     * sub-directory.
     */
    private String skeletonPath;

    /**
     * Skin to be loaded for this application.
     */
    private String skinId;

    /**
     * Base skin path intended to contain skins.  The location of a skin is
     * this directory, with the skin name specified as a sub-directory.
     */
    private String skinPath;
    /**
     * Configured skeleton chromosome name, possibly overridden by selections
     * from the desktop.
     */
    private String skeletonChromosomeName;
    /**
     * Configured skin chromosome name, possibly overridden by selections from
     * the desktop.
     */
    private String skinChromosomeName;  // can be null

    /**
     * Name of the default image for windows.
     */
    private String defaultWindowIcon;

    /**
     * If not null, this overrides the location where defaultWindowIcon is
     * served from; otherwise the icon is searched for in the skin images.
     */
    private String defaultWindowIconPath;

    /**
     * Default search path (relative to base skin path)
     * for skin images
     */
    private String[] relativeSkinImagesBaseSearchPath;

    /**
     * The label identifying this laf.
     */
    private String definitionLabel;

    /**
     * The laf title is used to identify the laf in the admin GUI.
     */
    private String title;

    /**
     * The laf description is used to identify the laf in the admin GUI.
     */
    private String description;

    /**
     * The resource server relative path to the laf's thumbnail.
     */
    private String thumbnailUri;


    /**
     * Flag indicating whether a Skeleton Id has been explicitly specified.
     */
    private boolean isSkeletonIdSet;

    /**
     * Flag indicating whether a custom Skeleton Path has explicitly
     * been set.
     */
    private boolean isSkeletonPathSet;

    /**
     * Themes rendered on the page, keyed by theme name.
     */
    private Map<String, List<Theme>> renderingThemes;

    /**
     * Dependency locators of the portlets rendered in this request.
     */
    private List<DependenciesLocator> renderingPortlets;

    /**
     * Configuration details collected while loading; reset on every reinit.
     */
    private ConfigurationInfo configInfo;

    /**
     * The encoding of the Desktop. This encoding will be used
     * to set the content type when the content type is being
     * set for the first time.
     */
    private String encodingFromDesktop;

    /**
     * Determines whether requests for unlocalized properties will
     * cause public API methods to throw IllegalStateExceptions.
     */
    private boolean publicLifecycleExceptionDisabled;

    /**
     * Taken from the only control data child or from saved state; null when neither provides one.
     */
    private TitlebarButtonOrder titlebarButtonOrder;

    /**
     * Holds the definition id, markup type and markup name.
     */
    private AdministerableControlDelegate adminDelegate;

    /**
     * Map of Theme Name to skin search path, such that each element in the
     * skin search path is a relative location below the base skin.
     */
    private Map<String, String[]> themeImageSearchPaths;

    /**
     * Localization fields for ILocalizableControl; every reinit localizes before reconfiguring.
     */
    private ResourceBundle bundle;
    private String titleKey;
    private String descriptionKey;

    private String localizationBundle;

    /**
     * Starts with the default skeleton, skin and paths. The set flags stay false until a setter
     * gets a non-null value.
     */
    public LookAndFeel() {
        setViewStateEnabled(true);
        skeletonId = DEFAULT_SKELETON_ID;
        skeletonPath = DEFAULT_SKELETON_PATH;
        skinId = DEFAULT_SKIN_ID;
        skinPath = DEFAULT_SKIN_PATH;
        // Shares the default constant array rather than copying it. The setter installs a new
        // array and the getter returns a copy, so this field is never written through.
        relativeSkinImagesBaseSearchPath = DEFAULT_RELATIVE_SKIN_IMAGES_BASE_PATH;
        adminDelegate = new AdministerableControlDelegate();
        definitionLabel = DEFAULT_DEFINITION_LABEL;

        isSkeletonIdSet = false;
        isSkeletonPathSet = false;
        themeImageSearchPaths = new HashMap<String, String[]>();

        renderDependencies = new AggregateRenderDependencies();
        scriptDependencies = new AggregateScriptDependencies();
        windowRenderDependenciesPaths = new HashMap<String, WindowConfiguration.WindowRenderDependenciesPaths>();
        // An ordered map, so renderSetup visits theme names in the order they first appear.
        renderingThemes = new LinkedHashMap<String, List<Theme>>();
        renderingPortlets = new LinkedList<DependenciesLocator>();
        configInfo = new ConfigurationInfo();
    }

    /**
     * Retrieves the currently-set skeleton identifier.
     * The identifier is the name of the directory that contains this skeleton,
     * along with its resources.  If none has been set, returns
     * the default
     * skeleton.  The skeleton is typically located underneath the
     * {@link #getSkeletonPath() skeleton path}.
     *
     * @return skeleton identifier, never <code>null</code>
     * @see #setSkeleton(String)
     */
    public String getSkeleton() {
        return skeletonId;
    }

    /**
     * Sets the requested skeleton identifier.
     * The identifier is the name of the directory that contains this skeleton.
     * By default, the directory is searched
     * for beneath the {@link #getSkeletonPath() skeleton path} 
     * If a null value is passed in, the default
     * skeleton will be used.
     *
     * @param skeleton the identifier to use for the skeleton
     */
    public void setSkeleton(String skeleton) {
        // The id is trimmed. Only a non-null id counts as set, so isSkeletonSet is false after
        // passing null even though the default is in effect.
        if (skeleton != null) {
            skeletonId = skeleton.trim();
            isSkeletonIdSet = true;
        } else {
            skeletonId = DEFAULT_SKELETON_ID;
            isSkeletonIdSet = false;
        }
    }

    /**
     * Returns true if a skeleton id has been set.
     *
     * @return true if a custom skeleton id has been set.
     */
    public boolean isSkeletonSet() {
        return isSkeletonIdSet;
    }

    /**
     * Retrieves the base location of skeletons. By default, the base
     * location is <code>/framework/skeletons/</code>.  To obtain the
     * actual skeleton beneath this one, call {@link #getSkeleton()}.
     *
     * @return the base directory containing skeletons, never <code>null</code>
     * @see #setSkeletonPath(String)
     */
    public String getSkeletonPath() {
        return skeletonPath;
    }

    /**
     * Sets the skeletons path, or resets it to the default value when
     * <code>null</code> is passed in.
     *
     * @param skeletonPath the path to the directory containing skeletons.
     */
    public void setSkeletonPath(String skeletonPath) {
        // The path is trimmed. Passing null restores the default and clears the set flag.
        if (skeletonPath != null) {
            this.skeletonPath = skeletonPath.trim();
            isSkeletonPathSet = true;
        } else {
            this.skeletonPath = DEFAULT_SKELETON_PATH;
            isSkeletonPathSet = false;
        }

    }

    /**
     * Returns true if a skeleton path has been set.
     * <br><b>Note:</b> This method is part of the implementation of
     * <code>LookAndFeelConfigurable</code>. In general, you will not need
     * to call this method explicitly.
     *
     * @return true if a custom skeleton path has been set
     * @see #setSkeletonPath(String)
     */
    public boolean isSkeletonPathSet() {
        return isSkeletonPathSet;
    }

    /**
     * Retrieves the currently-set skin identifier.
     * The identifier is the name of the directory that contains this skin,
     * along with its resources.  If none has been set, returns
     * {@link #DEFAULT_SKIN_ID the default
     * skin}.  The skin is typically located underneath the
     * {@link #getSkinPath() skin path}.
     *
     * @return skin identifier, never <code>null</code>
     * @see #setSkin(String)
     */
    public String getSkin() {
        return skinId;
    }

    /**
     * Sets the requested skin identifier.
     * The identifier is the name of the directory that contains this skin.
     * By default, the directory is searched
     * for beneath the {@link #getSkinPath() skin path}. If a null value is
     * passed in, this resets the skin id to the default value.
     *
     * @param skin the identifier to use for the skin, resets to the default
     *             skin id when null.
     */
    public void setSkin(String skin) {
        // Unlike setSkeleton, no flag records whether a skin was set explicitly.
        skinId = (skin == null ? DEFAULT_SKIN_ID : skin.trim());
    }

    /**
     * Retrieves the base location of skins. By default, the base
     * location is <code>/framework/skins/</code>.  To obtain the
     * actual skin beneath this one, call {@link #getSkin()}.
     *
     * @return the base directory containing skins, never <code>null</code>
     * @see #setSkinPath(String)
     */
    public String getSkinPath() {
        return skinPath;
    }

    /**
     * Resets the absolute or relative skin path to the passed in value, to the
     * default value when <code>null</code> is set.
     *
     * @param skinPath the path to the directory containing skins, resets to the
     *                 default value when the passed in value is null
     */
    public void setSkinPath(String skinPath) {
        this.skinPath = (skinPath == null ? DEFAULT_SKIN_PATH : skinPath.trim());
    }

    /**
     * Returns the default iconical image used for windows.  If no value
     * has been set, this method will return <code>null</code>.
     *
     * @return value of the the icon image
     * @see #setDefaultWindowIcon(String)
     */
    public String getDefaultWindowIcon() {
        return defaultWindowIcon;
    }

    /**
     * Sets the skeleton chromosome to be used by this LookAndFeel.
     *
     * @param skeletonChromosomeName skeleton chromosome name to set.
     */
    public void setSkeletonChromosome(String skeletonChromosomeName) {
        this.skeletonChromosomeName = skeletonChromosomeName;
    }

    /**
     * Gets the skeleton chromosome name to be used by this LookAndFeel.
     *
     * @return skeleton chromosome name or null, if null signals the
     *         "system default"
     */
    public String getSkeletonChromosome() {
        return skeletonChromosomeName;
    }

    /**
     * Sets the skin chromosome to be used for this LookAndFeel.
     *
     * @param skinChromosomeName skin chromosome name to set.
     */
    public void setSkinChromosome(String skinChromosomeName) {
        this.skinChromosomeName = skinChromosomeName;
    }

    /**
     * Gets the skin chromosome name to be used by this LookAndFeel.
     *
     * @return skin chromosome name or null, if null signals the
     *         "system default"
     */
    public String getSkinChromosome() {
        return skinChromosomeName;
    }

    /**
     * Sets the default iconical image used for windows.
     * The name set here should be the filename of the image, which is searched
     * for in the skin images.  If you have the icon image in another
     * directory, consider using {@link #setDefaultWindowIconPath(String)} as well.
     *
     * @param defaultIcon the default icon image for windows, or null
     */
    public void setDefaultWindowIcon(String defaultIcon) {
        // A blank name is stored as an empty string, unlike the icon path, which ignores blanks.
        defaultWindowIcon = (defaultIcon == null ? null : defaultIcon.trim());
    }

    /**
     * Returns the path to the directory containing the default
     * icon image for windows.  This path is used in conjunction with
     * {@link #setDefaultWindowIcon(String)}, but is optional.
     * If this has not been set, the method returns <code>null</code>.
     *
     * @return the default icon image path
     * @see #setDefaultWindowIconPath(String)
     */
    public String getDefaultWindowIconPath() {
        return defaultWindowIconPath;
    }

    /**
     * Sets the path to the directory containing the default
     * icon image for windows.
     * This path is used in conjunction with {@link #setDefaultWindowIcon(String)},
     * but is optional.  A blank path is logged and ignored.
     *
     * @param defaultIconPath the default icon image path, when null sets to null
     * @see #getDefaultWindowIconPath
     */
    public void setDefaultWindowIconPath(String defaultIconPath) {
        // Null clears the path. A blank value is logged with the title and leaves the previous
        // path unchanged. Anything else is stored trimmed.
        if (defaultIconPath == null) {
            defaultWindowIconPath = null;
        } else if (defaultIconPath.trim().length() == 0) {
            NetUIxLoggerFactory.getLogger().blankDefaultWindowIconPath(getTitle());
        } else {
            this.defaultWindowIconPath = defaultIconPath.trim();
        }
    }

    /**
     * Returns the laf thumbnail's uri.  If no value
     * has been set, this method will return <code>null</code>.
     *
     * @return uri of the thumbnail
     * @see #setThumbnailUri(String)
     */
    public String getThumbnailUri() {
        return thumbnailUri;
    }

    /**
     * Sets the thumbnail's uri.
     *
     * @param thumbnailUri The thumbnail's uri
     */
    public void setThumbnailUri(String thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }

    /**
     * The definition label of a laf identifies a laf in cases where
     * the markup type and markup name are not sufficient.
     */
    public String getDefinitionLabel() {
        return definitionLabel;
    }

    /**
     * Falls back to the definition label, and then to a created id,
     * when no unique id is set.
     */
    @Override
    public String getUniqueId() {
        // uniqueId is checked again after the superclass call, which may assign it. The fallback
        // order is the superclass value, then the definition label ("default" unless changed),
        // then a created id.
        if (uniqueId == null) {
            super.getUniqueId();

            // use the definition label as unique id
            if (uniqueId == null) {
                uniqueId = getDefinitionLabel();

                // if both are null, create one
                if (uniqueId == null) {
                    createUniqueId();
                }
            }
        }
        return uniqueId;
    }

    /**
     * Sets the unique id for this laf. A non-null id delays configuration
     * on postbacks until the state has been loaded.
     *
     * @param uniqueId the unique id, may be null
     */
    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
        // A non-null id lets init hand configuration to loadState on postbacks with saved state;
        // null turns that off.
        delayConfig = uniqueId != null;
    }

    public void setDefinitionLabel(String definitionLabel) {
        this.definitionLabel = definitionLabel;
    }

    /**
     * @return the definition id of the laf
     */
    public String getDefinitionId() {
        return (adminDelegate.getDefinitionId());
    }

    public void setDefinitionId(String definitionId) {
        adminDelegate.setDefinitionId(definitionId);
    }


    /**
     * @return the markup type of the laf
     */
    public String getMarkupType() {
        return (adminDelegate.getMarkupType());
    }

    public void setMarkupType(String markupType) {
        adminDelegate.setMarkupType(markupType);
    }

    /**
     * @return the markup name of the laf
     */
    public String getMarkupName() {
        return adminDelegate.getMarkupName();
    }

    public void setMarkupName(String markupName) {
        adminDelegate.setMarkupName(markupName);
    }

    public ConfigurationInfo getConfigurationInfo() {
        return configInfo;
    }

    /**
     * Sets the skeleton render dependencies that you wish to have added
     * at render-time.  These could be, for example, extra scripts or
     * styles that are needed for the skeleton to render properly.
     *
     * @param renderDependencies the skeleton render dependencies
     * @see #DEFAULT_SKELETON_ID
     */
    public void setSkeletonRenderDependencies(ComponentRenderDependencies renderDependencies) {
        this.renderDependencies.setSkeleton(renderDependencies);
    }

    /**
     * Sets the skin render dependencies that you wish to have added
     * at render-time.  These could be, for example, extra scripts or
     * styles that are needed for the skin to render properly.
     *
     * @param renderDependencies the skin render dependencies
     * @see #DEFAULT_SKIN_ID
     */
    public void setSkinRenderDependencies(ComponentRenderDependencies renderDependencies) {
        this.renderDependencies.setSkin(renderDependencies);
    }


    /**
     * Adds skeleton and skin render dependencies for a theme.
     * <p/>
     * Whatever name is used to key the theme name should match the names used
     * in the lafdependencies file (i.e. a <code>&lt;crd-theme name="xxx"&gt;</code> element).
     *
     * @param themeName         the name of the theme
     * @param skeleton the additional skeleton render dependencies
     * @param skin     the additional skin render dependencies
     * @see #setSkeletonRenderDependencies(ComponentRenderDependencies)
     * @see #setSkinRenderDependencies(ComponentRenderDependencies)
     */
    protected void addThemeRenderDependencies(String themeName,
                                              ComponentRenderDependencies skeleton,
                                              ComponentRenderDependencies skin) {
        renderDependencies.addTheme(themeName, skeleton, skin);
    }

    /**
     * Add a set of render dependencies for the window with the
     * specified instance label.
     * Whatever name is used to key the theme name should match the names used
     * in the lafdependencies file (i.e. a <code>&lt;crd-theme name="xxx"&gt;</code> element).
     *
     * @param themeName  the name of the theme
     * @param instanceLabel the instance label of the window for which to
     *                      add the render dependencies
     * @param window      the additional render dependencies
     */
    public void addWindowRenderDependencies(String themeName, String instanceLabel,
                                            ComponentRenderDependencies window) {
        renderDependencies.addWindow(themeName, instanceLabel, window);
    }

    /**
     * Adds an internal dependency using a <code>&lt;script&gt;</code> tag.
     * The dependency will be rendered as a
     * <code>&lt;script&gt;</code> element, with a
     * <code>type</code> attribute of <code>text/javascript</code> and
     * a <code>src</code> attribute of the passed in value.  If you
     * wish to specify additional attributes for the link,
     * call {@link #addExternalRenderDependency(Tag)} instead.
     *
     * @param src the source script reference
     * @see #addInternalStyleRenderDependency(String)
     */
    public void addInternalScriptRenderDependency(String src) {
        HttpServletRequest request = getContext().getServletRequest();

        // The source becomes a full path with no URL template, unlike image paths, which use
        // LAF_RESOURCE. Unlike addExternalRenderDependency, this does no lifecycle check.
        String fullSrc = ResourceTools.getTemplatedResourcePath(src, ResourceTools.URLTemplateType.NONE, request);

        TagImpl tag = new TagImpl("script");
        tag.setAttribute("type", "text/javascript");
        tag.setAttribute("src", fullSrc);
        renderDependencies.addInternalTag(tag);
    }


    /**
     * Adds an inline internal dependency using a <code>&lt;script&gt;</code> tag.
     *
     * @param text the javascript statements that can contain whitespace, \n, etc
     */
    public void addInternalInlineScriptRenderDependency(String text) {
        // The text becomes the tag body as given; the tag has no src attribute.
        TagImpl tag = new TagImpl("script");
        tag.setAttribute("type", "text/javascript");
        tag.setText(text);
        renderDependencies.addInternalTag(tag);
    }

    /**
     * Adds an internal dependency using a <code>&lt;link&gt;</code> tag.
     * The dependency will be rendered as a
     * <code>&lt;link&gt;</code> element, with a
     * <code>type</code> attribute of <code>text/css</code>, a
     * <code>rel</code> attribute of <code>stylesheet</code> and
     * a <code>href</code> attribute of the passed in value.  If you
     * wish to specify additional attributes the link,
     * call {@link #addExternalRenderDependency(Tag)} instead.
     *
     * @param href the href value
     * @see #addInternalScriptRenderDependency(String)
     */
    public void addInternalStyleRenderDependency(String href) {
        HttpServletRequest request = getContext().getServletRequest();

        String fullHref = ResourceTools.getTemplatedResourcePath(href, ResourceTools.URLTemplateType.NONE, request);

        TagImpl tag = new TagImpl("link");
        tag.setAttribute("type", "text/css");
        tag.setAttribute("rel", "stylesheet");
        tag.setAttribute("href", fullHref);
        renderDependencies.addInternalTag(tag);
    }

    /**
     * Adds a new, external render dependency.  If you don't need to specify
     * extra attributes for the link, you should consider using
     * {@link #addInternalScriptRenderDependency(String)}
     * or {@link #addInternalStyleRenderDependency(String)}.
     * Must be called before the pre-render stage has passed.
     *
     * @param renderDependency the tag to add
     */
    public void addExternalRenderDependency(Tag renderDependency) {
        // This throws IllegalStateException once the lifecycle is past PRE_RENDER.
        assertPreRender("addExternalRenderDependency");
        renderDependencies.addExtensionTag(renderDependency);
    }

    /**
     * Retrieves the aggregate render dependencies for this laf.
     * May only be called from the render stage on.
     *
     * @return the aggregate render dependencies
     */
    public AggregateRenderDependencies getRenderDependencies() {
        // This throws IllegalStateException before the RENDER stage.
        assertRender("getRenderDependencies");
        return renderDependencies;
    }

    /**
     * Sets any necessary script dependencies that the skeleton requires.
     *
     * @param skeleton skeleton script
     * @see #setSkeleton(String)
     * @see #DEFAULT_SKELETON_ID
     */
    public void setSkeletonScriptDependencies(ScriptDependencies skeleton) {
        // This throws IllegalStateException once the lifecycle is past PRE_RENDER.
        assertPreRender("setSkeletonScriptDependencies");
        scriptDependencies.setSkeleton(skeleton);
    }

    /**
     * Sets any necessary script dependencies that the skin requires.
     *
     * @param skin skin script
     * @see #setSkin(String)
     * @see #DEFAULT_SKIN_ID
     */
    public void setSkinScriptDependencies(ScriptDependencies skin) {
        assertPreRender("setSkinScriptDependencies");
        scriptDependencies.setSkin(skin);
    }

    /**
     * Get the skeleton render dependencies paths that are used at window render time.
     *
     * @return the skeleton render dependencies paths that are used at window render time
     *         or <code>null</code> if they have not been set yet.
     */
    public RenderDependenciesPaths getSkeletonRenderDependenciesPaths() {
        return skeletonRenderDependenciesPaths;
    }

    /**
     * Set the skeleton render dependencies paths that are used at window render time.
     *
     * @param renderDependenciesPaths the skeleton render dependencies paths that will be
     *                                used at window render time.
     */
    public void setSkeletonRenderDependenciesPaths(
        RenderDependenciesPaths renderDependenciesPaths) {
        assertPreRender("setSkeletonRenderDependenciesPaths");
        skeletonRenderDependenciesPaths = renderDependenciesPaths;
    }

    /**
     * Get the skin render dependencies paths that are used at window render time.
     *
     * @return the skin render dependencies paths that are used at
     *         window render time or <code>null</code> if they have not been set yet.
     */
    public RenderDependenciesPaths getSkinRenderDependenciesPaths() {
        return skinRenderDependenciesPaths;
    }

    /**
     * Set the skin render dependencies paths that are used at window render time.
     *
     * @param renderDependenciesPaths the skin render dependencies paths that will be
     *                                used at window render time.
     */
    public void setSkinRenderDependenciesPaths(
        RenderDependenciesPaths renderDependenciesPaths) {
        assertPreRender("setSkinRenderDependenciesPaths");
        skinRenderDependenciesPaths = renderDependenciesPaths;
    }

    /**
     * Adds a global WindowRenderDependenciesPaths object under the given key.
     *
     * @param key the key used to lookup the WindowRenderDependenciesPaths object.
     * @param wrdp the WindowRenderDependenciesPaths object.
     */
    public void addWindowRenderDependenciesPaths(
        String key, WindowConfiguration.WindowRenderDependenciesPaths wrdp) {
        // A repeated key replaces the earlier entry.
        windowRenderDependenciesPaths.put(key, wrdp);
    }

    /**
     * Retrieves the WindowRenderDependenciesPaths object for a given key.
     *
     * @param key the lookup key
     * @return the WindowRenderDependenciesPaths object or null if none is
     * registered under the key
     */
    public WindowConfiguration.WindowRenderDependenciesPaths getWindowRenderDependenciesPaths(String key) {
        return windowRenderDependenciesPaths.get(key);
    }

    /**
     * Adds skeleton and skin script dependencies for a theme.
     * <p/>
     * Whatever name is used to key the theme name should match the names used
     * in the lafdependencies file (i.e. a <code>&lt;crd-theme name="xxx"&gt;</code> element).
     *
     * @param themeName         the name of the theme
     * @param skeleton the skeleton script
     * @param skin    the skin script
     * @see #setSkeletonScriptDependencies(ScriptDependencies)
     * @see #setSkinScriptDependencies(ScriptDependencies)
     */
    protected void addThemeScriptDependencies(String themeName,
                                              ScriptDependencies skeleton,
                                              ScriptDependencies skin) {
        scriptDependencies.addTheme(themeName, skeleton, skin);
    }


    /**
     * Add script dependencies of a window for rendering.
     *
     * @param windowDeps  the additional script dependencies
     */
    public void addWindowScriptDependencies(ScriptDependencies windowDeps) {
        scriptDependencies.addWindow(windowDeps);
    }

    /**
     * Adds Events and Script fragments to be printed in the page.
     *
     * @param event is normally something like onclick or onload.
     * @param scriptFrag is the code you wish to add in-line to the HTML
     */
    public void addExternalScriptDependency(String event, String scriptFrag) {
        assertPreRender("addExternalScriptDependency");
        scriptDependencies.addScriptFragment(event, scriptFrag);
    }

    /**
     * Retrieves the aggregate script dependencies for this laf.
     * May only be called from the render stage on.
     *
     * @return the aggregate script dependencies
     */
    public AggregateScriptDependencies getScriptDependencies() {
        // This throws IllegalStateException before the RENDER stage.
        assertRender("getScriptDependencies");
        return scriptDependencies;
    }

    /**
     * Set the selected skeleton chromosome.
     */
    public void setSelectedSkeletonChromosome(Chromosome chr) {
        skeletonChromosome = chr;
        // Keeps the name in step with the chromosome so saveState writes the name of the selected
        // one; null clears both.
        skeletonChromosomeName = chr != null ? chr.getName() : null;
    }

    /**
     * Set the selected skin chromosome.
     */
    public void setSelectedSkinChromosome(Chromosome chr) {
        skinChromosome = chr;
        // Keeps the name in step with the chromosome so saveState writes the name of the selected
        // one; null clears both.
        skinChromosomeName = chr != null ? chr.getName() : null;
    }

    /**
     * Get the selected skeleton chromosome. This may be null.
     */
    public Chromosome getSelectedSkeletonChromosome() {
        return skeletonChromosome;
    }

    /**
     * Get the selected skin chromosome. This may be null.
     */
    public Chromosome getSelectedSkinChromosome() {
        return skinChromosome;
    }

    /**
     * Set the render format of the desktop to be used.
     */
    public void setRenderFormat(RenderFormat renderFormat) {
        // The render format can be set once per configuration, and only on the producer may it be
        // replaced. reinit clears it, which is why reinit must come first.
        if (this.renderFormat != null && !isRunningOnProducer()) {
            String err = NetUIxExceptionTextFormatter.getInstance().cannotResetRenderFormat();
            throw new UnsupportedOperationException(err);
        }
        this.renderFormat = renderFormat;
    }

    /**
     * Get the render format of the desktop.
     */
    public RenderFormat getRenderFormat() {
        return renderFormat;
    }

    /**
     * Set the content type overrides to be used for the desktop.
     */
    public void setContentTypeOverrides(ContentTypeOverrides overrides) {
        // This throws once a non-null value is held; only reinit clears it.
        if (contentTypeOverrides != null) {
            String err = NetUIxExceptionTextFormatter.getInstance().cannotResetContentTypeOverrides();
            throw new UnsupportedOperationException(err);
        }
        contentTypeOverrides = overrides;
    }

    /**
     * Get the content type overrides of the desktop.
     */
    public ContentTypeOverrides getContentTypeOverrides() {
        return contentTypeOverrides;
    }

    /**
     * Get the titlebar button order object.
     */
    public TitlebarButtonOrder getTitlebarButtonOrder() {
        return titlebarButtonOrder;
    }

    /**
     * Set the renderer factory to be used.
     */
    public void setRendererFactory(RendererFactory rendererFactory) {
        // This throws once a non-null factory is held; only reinit clears it.
        if (this.rendererFactory != null) {
            String err = NetUIxExceptionTextFormatter.getInstance().cannotResetRendererFactory();
            throw new UnsupportedOperationException(err);
        }
        this.rendererFactory = rendererFactory;
    }

    /**
     * Sets the renderer to be used for rendering html head elements.
     *
     * @param renderer the renderer used for rendering html head elements
     */
    public void setCrdRenderer(ComponentRenderDependenciesRenderer renderer) {
        renderDependencies.setCrdRenderer(renderer);
    }

    /**
     * Return the base skeleton path, combining the skeleton path and the
     * skeleton id.
     */
    public String getBaseSkeletonPath() {
        return ConfigurationTools.getBaseSkeletonPath(
                getSkeletonPath(), getSkeleton(), getContext());
    }

    /**
     * Return the base skin path, combining the skin path and the skin id.
     */
    public String getBaseSkinPath() {
        return ConfigurationTools.getBaseSkinPath(getSkinPath(),
                                                  getSkin(), getContext());
    }

    /*
     * Reinitializes without checking the lifecycle stage or firing an event.
     */
    public void initializeFromProducer() {
        // Keeps the current skin and skeleton settings, unlike the public reinit overloads.
        reinit(false, false);
    }

    /**
     * Every reinit path goes through here, and the order matters. Localize first, then drop paths
     * cached for the request so base paths are recomputed from the new skin and skeleton.
     * Per-configuration state is cleared before init runs again.
     */
    private void reinit(boolean checkReinit, boolean fireEvent) {
        LocalizationControlHelper.localize(this);

        if (checkReinit) {
            checkReinit();
        }

        UIContext context = getContext();
        ConfigurationTools.clearRequestCachedPaths(context);

        renderDependencies.reset();
        scriptDependencies.reset();
        configInfo.reset();
        // These are cleared because setRenderFormat, setContentTypeOverrides and
        // setRendererFactory refuse a second value. Without this reset, the next configuration
        // could not set them again.
        renderFormat = null;
        contentTypeOverrides = null;
        rendererFactory = null;
        skeletonChromosome = null;
        skinChromosome = null;

        // Marks the reinit so a later loadState keeps this selection. Resetting isInited makes
        // init add and register a new primary theme and read the titlebar order again. Clearing
        // delayConfig forces configuration inside this call.
        isReinited = true;
        isInited = false;
        isConfiged = false;
        delayConfig = false;
        init();
        // The event fires only after init has finished, so listeners see the new configuration.
        if (fireEvent) {
            LookAndFeelReinitEventImpl event = new LookAndFeelReinitEventImpl();
            context.getEventManager().fireEvent(event);
        }
    }

    /**
     * Reinitializes the LookAndFeel to be based on different skin
     * resources, using the default chromosomes and without firing an event.
     * Be sure to call reinit before
     * {@link #setRenderFormat(com.bea.netuix.laf.RenderFormat)}.
     * For example:
     * <code><pre>
     * this.LookAndFeel1.reinit ( skinName, skinPath, skeletonName, skeletonPath );
     * </pre></code>
     *
     * @param skinName     the skin name
     * @param skinPath the directory path to the skin file
     *                         (context root relative)
     * @param skeletonName the skeleton name
     * @param skeletonPath the directory path to the skeleton file
     *                             (context root relative)
     */
    public void reinit(String skinName,
                       String skinPath,
                       String skeletonName,
                       String skeletonPath) {
        // Null chromosome names select the system default, and no event fires.
        reinit(skinName, skinPath, null, skeletonName, skeletonPath, null, false);
    }

    /**
     * Reinitializes the LookAndFeel to be based on different skin
     * resources, including optional chromosomes, or null to signal the
     * "system default".  Be sure to call
     * reinit before
     * {@link #setRenderFormat(com.bea.netuix.laf.RenderFormat)}.
     * For example:
     * <code><pre>
     * this.LookAndFeel1.reinit ( skinName, skinPath, null, skeletonName, skeletonPath, null, false );
     * </pre></code>
     *
     * @param skinName               the skin name
     * @param skinPath               the directory path to the skin file (context root relative)
     * @param skinChromosomeName     the skin chromosome name or null, if null signals the
     *                               "system default"
     * @param skeletonName           the skeleton name
     * @param skeletonPath           the directory path to the skeleton file (context root
     *                               relative)
     * @param skeletonChromosomeName the skeleton chromosome name or null, if null signals the
     *                               "system default"
     * @param fireEvent              if true, fire a LookAndFeelReinitEvent.
     */
    public void reinit(String skinName,
                       String skinPath,
                       String skinChromosomeName,
                       String skeletonName,
                       String skeletonPath,
                       String skeletonChromosomeName,
                       boolean fireEvent) {

        // Null arguments reset each setting to its default. A non-null skeleton or skeleton path
        // is marked as explicitly set.
        setSkin(skinName);
        setSkinPath(skinPath);
        setSkinChromosome(skinChromosomeName);
        setSkeleton(skeletonName);
        setSkeletonPath(skeletonPath);
        setSkeletonChromosome(skeletonChromosomeName);

        // Runs after all six setters so configuration sees the new values together.
        reinit(false, fireEvent);
    }

    /**
     * Returns the search path for looking up resources
     * relative to the base skin path, such as skin images.
     *
     * @return the relative (to skin) search paths
     */
    public String[] getRelativeBaseSkinImagesSearchPath() {
        // Returns a copy so callers cannot change the stored search path. The stored array may be
        // the shared default constant, which this class never writes into.
        String[] copy = new String[relativeSkinImagesBaseSearchPath.length];
        System.arraycopy(relativeSkinImagesBaseSearchPath, 0, copy, 0, relativeSkinImagesBaseSearchPath.length);
        return copy;
    }

    /**
     * Sets the search path for looking up skin images.
     * The path is an ordered search, meaning the order of 
     * the paths in the array dictates the order in which they 
     * will be searched.  Each search path must be relative
     * to the base skin path, and will be appended to the
     * base skin path, such as in baseSkinPath + skinsearchpath[n].
     *
     * @param searchPath the search path for skin resources, cannot be null
     */
    public void setRelativeBaseSkinImagesSearchPath(String[] searchPath) {
        // The array is copied, so later changes to the caller's array have no effect. A null array
        // throws NullPointerException.
        relativeSkinImagesBaseSearchPath = new String[searchPath.length];
        System.arraycopy(searchPath, 0, relativeSkinImagesBaseSearchPath, 0, searchPath.length);
    }

    /**
     * Returns the title of the LaF
     *
     * @return title of the laf
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the title displayed by the LaF
     *
     * @param title LaF title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the description of the LaF
     *
     * @return description of the laf
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description displayed by the LaF
     *
     * @param description LaF description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * For packaged themes, sets the search path used to retrieve images
     * relative to the skin path.  The path is an ordered search, meaning the order of
     * the paths in the array dictates the order in which they
     * will be searched.  Each search path must be relative
     * to the base skin path (not the theme skin path), and will be appended to the
     * base skin path, such as in baseSkinPath + skinsearchpath[n].
     * <p/>
     * For example, the following code sets the image search path for the
     * "desktop.pane" theme to have two lookup directories:
     * <code>
     * lookAndFeel.setThemeImageSearchPath( "desktop.pane",
     * new String[]{"images1", "subfolder"} );
     * </code>
     * Repeated calls will replace the search path for that theme.
     *
     * @param theme      the theme name
     * @param searchPath the search path for skin resources, cannot be null.
     * @see #getRelativeBaseSkinImagesSearchPath
     */
    public void setThemeImageSearchPath(String theme, String[] searchPath) {
        // The array is copied per theme, and a later call for the same theme replaces the entry.
        // It is used only for themes with an alternate skin.
        String[] copy = new String[searchPath.length];
        System.arraycopy(searchPath, 0, copy, 0, searchPath.length);
        themeImageSearchPaths.put(theme, copy);
    }


    public boolean isConfiged() {
        return isConfiged;
    }

    /**
     * Initializes the primary theme and titlebar button order once, and
     * loads the configuration unless it is delayed.
     */
    @Override
    protected void init() {
        if (!isInited) {
            UIContext context = getContext();
            initPrimaryTheme(context);
            initTitlebarButtonOrder();
            isInited = true;
        }
        UIContext context = getContext();
        // With delayed config on a postback that has saved state, loadState
        // runs next and configures, so configuration is skipped here.
        if (!isConfiged && (!delayConfig || !context.isPostback() || context.getControlStateReader(this) == null)) {
            ConfigurationTools.loadLafConfiguration(this);

            // the content type is not set here when running on the producer
            if (!ConfigurationTools.isRunningOnProducer(this)) {
                // encodingFromDesktop is read here, so setEncodingFromDesktop only takes effect if
                // it is called before configuration runs.
                ContentTypeTools.setContentType(configInfo, getContext(), encodingFromDesktop);
            }
            isConfiged = true;
            // The default icon URL is recomputed each time configuration runs, including after
            // every reinit.
            initDefaultWindowIconUrl(context);
        }

    }

    /**
     * Initialize the primary theme for the request
     *
     * @param context the UIContext
     */
    public void initPrimaryTheme(UIContext context) {
        // Each call adds a new primary theme child and replaces the request attribute, so the
        // static lookups see the latest one.
        PrimaryTheme primaryTheme = new PrimaryTheme(this);
        addChild(primaryTheme);
        primaryTheme.setSuspended(true);

        // Store the primary theme in the request
        HttpServletRequest request = context.getOuterServletRequest();
        assert request != null;
        // The theme is stored on the outer request. The static getters unwrap to the outer request
        // before reading, so wrapped requests find the same theme.
        request.setAttribute(KEY_PRIMARY_THEME, primaryTheme);
        // Set the theme presentation context in the request
        ControlContext.setContextInRequest(primaryTheme.getCachedPresentationContext(),
                                           context.getOuterServletRequest());
        // Themes registered later under the same name come after this one in its list.
        addRenderingTheme(primaryTheme);
    }

    /**
     * The URL goes into the application-scoped AppContext, so it is visible beyond this request.
     * Nothing is stored when no default icon name is set.
     */
    private void initDefaultWindowIconUrl(UIContext context) {
        // put default window icon url in application scoped bean
        AppContext appContext = AppContext.getAppContext(context);
        if (defaultWindowIcon != null) {
            String path = defaultWindowIconPath;
            String defaultWindowIconUrl = null;
            if (path == null) {
                // Search the skin images
                defaultWindowIconUrl = findImagePath(defaultWindowIcon, context);
            } else {
                // With an explicit path the icon is not searched for. The path is joined with the
                // icon name and turned into a full resource path as given.
                String webAppPath = ConfigUtil.combinePaths(path, defaultWindowIcon);
                defaultWindowIconUrl = ResourceTools.getFullResourcePath(webAppPath, context.getServletRequest());
            }
            // A missing icon is logged, but the null URL is still stored and replaces any earlier
            // value.
            if (defaultWindowIconUrl == null) {
                NetUIxLoggerFactory.getLogger().filePathDoesNotExist(defaultWindowIcon);
            }
            appContext.setDefaultWindowIconUrl(defaultWindowIconUrl);
        }
    }

    private void initTitlebarButtonOrder() {
        // Only a lone control data child is taken as the titlebar order, and it must be a
        // TitlebarButtonOrder or the cast throws ClassCastException. An order that is already held
        // is kept.
        if (titlebarButtonOrder == null && getControlDataChildrenCount() == 1) {
            titlebarButtonOrder = (TitlebarButtonOrder) getControlDataChild(0);
            titlebarButtonOrder.init();
        }
    }

    /**
     * Pushes the LookAndFeel's renderer factory.
     */
    @Override
    protected void preRender() {
        super.preRender();
        // The pushed factory is null when no configuration has set one.
        RendererFactory.pushRendererFactory(rendererFactory, getContext());
    }

    /**
     * Sets up the rendering themes and loads the window configuration of
     * the rendering portlets that have laf dependencies.
     */
    public void renderSetup() {
        // Theme names are visited in the order they were first added, and the themes under one
        // name in the order they were added.
        for (List<Theme> themes : renderingThemes.values()) {
            for (Theme theme : themes) {
                theme.renderSetup();
            }
        }

        // For all portlets on the page, load any additional render dependency info from their lafdependencies
        for (DependenciesLocator locator : renderingPortlets) {
            // Portlets without a lafdependencies URI contribute no window configuration.
            if (locator.getLafDependenciesUri() != null) {
                ConfigurationTools.loadWindowConfiguration(this, locator);
            }
        }
    }

    /**
     * Get the active rendering theme, by name.
     * If there are multiple themes on the page with the same name,
     * this will return the first one.
     */
    public Theme getRenderingTheme(String name) {
        Theme theme = null;
        List<Theme> themes = renderingThemes.get(name);
        if (themes != null) {
            // A list is created only when a theme is added to it, so it is never empty here.
            theme = themes.get(0);
        }
        return theme;
    }

    // The themes on this page.
    public synchronized void addRenderingTheme(Theme theme) {
        String name = theme.getName();
        List<Theme> themes = renderingThemes.get(name);
        if (themes == null) {
            themes = new LinkedList<Theme>();
            renderingThemes.put(name, themes);
        }
        themes.add(theme);

    }

    // The dependencies locators of portlets on this page.
    public synchronized void addRenderingPortlet(DependenciesLocator locator) {
        // Uses the same lock as addRenderingTheme. Duplicate locators are kept and are set up once
        // each.
        renderingPortlets.add(locator);
    }

    /**
     * Logs a warning if reinit is called after the load state stage.
     */
    private void checkReinit() {
        UIContext context = getContext();
        LifecycleStage lifecycleStage = context.getLifecycleStage();
        // This only logs; the reinit still proceeds after LOAD_STATE.
        if (lifecycleStage.isAfter(LifecycleStage.LOAD_STATE)) {
            NetUIxLoggerFactory.getLogger().lafReinitTooLate();
        }
    }

    /**
     * Reads the saved skin and skeleton settings and reinitializes if they
     * differ from the current ones.
     */
    @Override
    protected void loadState(ControlStateReader reader) {
        super.loadState(reader);

        // The seven reads must follow the write order in saveState: skin, skin path, skin
        // chromosome, skeleton, skeleton path, skeleton chromosome, then titlebar button names. If
        // one side changes without the other, every later value shifts.
        String savedSkinName = reader.readString();
        String savedSkinPath = reader.readString();
        String savedSkinChromosomeName = reader.readString();
        String savedSkeletonName = reader.readString();
        String savedSkeletonPath = reader.readString();
        String savedSkeletonChromosomeName = reader.readString();
        String savedTitlebarButtonNames = reader.readString();

        // Saved settings apply only when no reinit has run yet for this instance, so an earlier
        // reinit keeps its selection. Names and chromosomes must match exactly. Paths also match
        // when they differ by one trailing slash. Any difference triggers a reinit with all six
        // saved values, and a saved null resets that setting to its default.
        if (!isReinited && (!statesAreEqual(getSkin(), savedSkinName, false) ||
                !statesAreEqual(getSkeleton(), savedSkeletonName, false) ||
                !statesAreEqual(getSkinPath(), savedSkinPath, true) ||
                !statesAreEqual(getSkeletonPath(), savedSkeletonPath, true) ||
                !statesAreEqual(getSkinChromosome(), savedSkinChromosomeName, false) ||
                !statesAreEqual(getSkeletonChromosome(), savedSkeletonChromosomeName, false))
           ) {
            reinit(savedSkinName, savedSkinPath, savedSkinChromosomeName, savedSkeletonName,
                   savedSkeletonPath, savedSkeletonChromosomeName, false);
        }

        // This is reached unconfigured when init deferred configuration on a postback and no
        // reinit ran here. Clearing delayConfig makes init configure now, after the saved state
        // has been applied.
        if (!isConfiged) {
            delayConfig = false;
            init();
        }

        // The string comes from Arrays.toString in saveState. For example, "[min, max]" loses its
        // brackets to become "min, max", and splitting on ", " gives {"min", "max"}. Null means no
        // order was saved and "[]" means an empty one; both keep the current order. Otherwise this
        // replaces any order taken from a control data child.
        if (savedTitlebarButtonNames != null && !savedTitlebarButtonNames.equals("[]")) {
            titlebarButtonOrder = new TitlebarButtonOrder();
            savedTitlebarButtonNames = savedTitlebarButtonNames.substring(1,
                                                                          savedTitlebarButtonNames.length() - 1);
            titlebarButtonOrder.setChildButtonNames(savedTitlebarButtonNames.split(", "));
        }
    }

    @Override
    public void saveState(ControlStateWriter writer) {
        super.saveState(writer);
        // The write order here is the read order loadState relies on.
        writer.writeString(skinId);
        writer.writeString(skinPath);
        writer.writeString(skinChromosomeName);
        writer.writeString(skeletonId);
        writer.writeString(skeletonPath);
        writer.writeString(skeletonChromosomeName);
        // Null stands for no titlebar order. Otherwise the names are written in Arrays.toString
        // form, e.g. "[min, max]", which loadState parses back.
        if (titlebarButtonOrder == null) {
            writer.writeString(null);
        } else {
            writer.writeString(Arrays.toString(titlebarButtonOrder.getChildButtonNames()));
        }
    }

    private static boolean statesAreEqual(String current, String saved, boolean isPath) {
        boolean result;
        // A null current value matches only a null saved value.
        if (current == null) {
            result = saved == null;
        } else {
            result = current.equals(saved);
            // Only paths get this treatment, and one trailing slash is dropped from each side. For
            // example, "/framework/skins/" and "/framework/skins" compare equal.
            if (!result && isPath) {
                // Might be a path with a trailing slash.
                String currentPath = current.endsWith("/") ? current.substring(0, current.length() - 1) : current;
                String savedPath = saved.endsWith("/") ? saved.substring(0, saved.length() - 1) : saved;
                result = currentPath.equals(savedPath);
            }
        }
        return result;
    }

    private void assertPreRender(String method) {
        UIContext context = getContext();
        LifecycleStage lifecycleStage = context.getLifecycleStage();
        // Calls are allowed up to and during PRE_RENDER; any later stage throws
        // IllegalStateException.
        if (lifecycleStage.isAfter(LifecycleStage.PRE_RENDER)) {
            String err = NetUIxExceptionTextFormatter.getInstance().calledMethodAfterPreRender(method);
            throw new IllegalStateException(err);
        }
    }

    private void assertRender(String method) {
        UIContext context = getContext();
        LifecycleStage lifecycleStage = context.getLifecycleStage();
        // Calls are allowed from RENDER on; any earlier stage throws IllegalStateException.
        if (lifecycleStage.isBefore(LifecycleStage.RENDER)) {
            String err = NetUIxExceptionTextFormatter.getInstance().calledMethodBeforeRender(method);
            throw new IllegalStateException(err);
        }
    }

    /**
     * Determines whether an IllegalStateException is thrown
     * when an unlocalized property is requested.
     *
     * @param disabled whether the exception should be disabled
     */
    public void setPublicLifecycleExceptionDisabled(boolean disabled) {
        publicLifecycleExceptionDisabled = disabled;
    }

    /**
     * Retrieves whether an IllegalStateException is thrown
     * when an unlocalized property is requested.
     *
     * @return Whether the public lifecycle exception has been disabled on this
     *         looknfeel.
     */
    public boolean isPublicLifecycleExceptionDisabled() {
        return publicLifecycleExceptionDisabled;
    }

    /**
     * Retrieve the Primary Theme for a request
     */
    public static Theme getPrimaryTheme(UIContext context) {
        HttpServletRequest request = context.getServletRequest();
        return getPrimaryTheme(request);
    }

    /**
     * Retrieve the Primary Theme for a request;
     * static as it is very commonly called from tags that might have limited access
     * to the UIContext.
     */
    public static Theme getPrimaryTheme(HttpServletRequest request) {
        assert request != null;
        // The primary theme lives on the outer request, so wrapped requests are unwrapped first.
        request = ContainerServicesFactory.getContainerServices().
		getWebappServices().getOuterRequest(request);
        // Read the active theme
        Theme primaryTheme = (Theme) request.getAttribute(KEY_PRIMARY_THEME);
        // With assertions disabled, a missing primary theme is returned as null.
        assert primaryTheme != null;
        return primaryTheme;
    }

    /**
     * Retrieve the current (active in the request) skeleton path.
     *
     * @param context the UIContext
     * @return the current skeleton path
     * @see ThemePresentationContext#getThemeSkeletonPath()
     */
    public static String getCurrentSkeletonPath(UIContext context) {
        assert context != null;
        HttpServletRequest request = context.getOuterServletRequest();
        return getCurrentSkeletonPath(request);
    }


    /**
     * Retrieve the current (active in the request) skeleton path.
     *
     * @param request the request that is being used
     * @return the current skeleton path
     * @see ThemePresentationContext#getThemeSkeletonPath()
     */

    public static String getCurrentSkeletonPath(HttpServletRequest request) {
        assert request != null;
        request = ContainerServicesFactory.getContainerServices().
		getWebappServices().getOuterRequest(request);
        ThemePresentationContext theme = Theme.getCurrentThemePresentationContext(request);
        return theme.getThemeSkeletonPath();
    }


    /**
     * Retrieve the current (active in the request) skin path.
     *
     * @param context the UIContext
     * @return the current skin path
     * @see ThemePresentationContext#getThemeSkinPath()
     */
    public static String getCurrentSkinPath(UIContext context) {
        assert context != null;
        HttpServletRequest request = context.getOuterServletRequest();
        return getCurrentSkinPath(request);
    }


    /**
     * Retrieve the current (active in the request) skin path.
     *
     * @param request the request that is being used
     * @return the current skin path
     * @see ThemePresentationContext#getThemeSkinPath()
     */
    public static String getCurrentSkinPath(HttpServletRequest request) {
        assert request != null;
        request = ContainerServicesFactory.getContainerServices().
		getWebappServices().getOuterRequest(request);
        ThemePresentationContext theme = Theme.getCurrentThemePresentationContext(request);
        return theme.getThemeSkinPath();
    }


    /**
     * Returns the cached base skin path of the current look and feel.
     *
     * @param request the request that is being used
     * @return the base skin path, or null when there is no LAF in the request
     */
    public static String getCurrentBaseSkinPath(HttpServletRequest request) {
        assert request != null;

        String skinPath = null;
        request = ContainerServicesFactory.getContainerServices().
		getWebappServices().getOuterRequest(request);
        LookAndFeel laf = getLookAndFeel(request);
        // With no look and feel in the request, the result is null rather than an exception.
        if (laf != null) {
            skinPath = ConfigurationTools.getCachedBaseSkinPath(laf.getContext());
        }
        return skinPath;
    }


    /**
     * Get the search path for skin images of the active theme.
     *
     * @param context the UIContext
     * @return the search path for skin images, as an ordered list
     * @see #getCurrentSkinImagesSearchPath(HttpServletRequest)
     */
    public static String[] getCurrentSkinImagesSearchPath(UIContext context) {
        assert context != null;
        HttpServletRequest request = context.getOuterServletRequest();
        return getCurrentSkinImagesSearchPath(request);
    }


    /**
     * Get the search path for skin images.
     * If the active theme is unnamed or does not use an alternate skin, the
     * relative base skin images search path is combined with the theme skin path.
     * <br>
     * Otherwise the search path set for the theme is combined with the
     * base skin path; if none is set, the result is empty.
     *
     * @param request the request that is being used
     * @return the search path for skin images, never <code>null</code>, but could be of
     *         <code>String[0]</code> length, and will always be an ordered list.
     */
    public static String[] getCurrentSkinImagesSearchPath(HttpServletRequest request) {
        assert request != null;
        HttpServletRequest outerRequest = ContainerServicesFactory.getContainerServices().
                getWebappServices().getOuterRequest(request);
        final LookAndFeel laf = getLookAndFeel(outerRequest);
        final ThemePresentationContext theme = Theme.getCurrentThemePresentationContext(outerRequest);
        // The generator runs only when the static cache has no value for the key, and the result
        // is shared by all requests.
        ConcurrentCache.Generator<String[]> generator = new ConcurrentCache.Generator<String[]>() {
            public String[] generateValue() {
                String[] paths;
                // Unnamed themes and themes without an alternate skin search the look and feel's
                // relative paths below the theme skin path. For example, the default {"images"}
                // gives one directory: the theme skin path joined with "images".
                if ("".equals(theme.getName())
                        || !theme.isUsingAltSkin()) {
                    String[] relativeBaseSkinImagesSearchPath =
                            laf.getRelativeBaseSkinImagesSearchPath();
                    paths = new String[relativeBaseSkinImagesSearchPath.length];
                    for (int i = 0; i < paths.length; i++) {
                        paths[i] = ConfigUtil.combinePaths(theme.getThemeSkinPath(),
                                                           relativeBaseSkinImagesSearchPath[i]);
                    }
                } else {
                    // A theme with an alternate skin searches its own entries below the base skin
                    // path, not the theme skin path. For example, {"images1", "subfolder"} gives
                    // two directories, searched in that order.
                    String[] themeSearchPath = laf.themeImageSearchPaths.get(theme.getName());
                    if (themeSearchPath == null) {
                        // With no search path set for the theme, no directory is searched, so
                        // image lookups for it return null.
                        NetUIxLoggerFactory.getLogger().themeImageSearchPathNotSet(
                                theme.getName(), laf.getBaseSkinPath());
                        //  set to "no search dirs"
                        paths = new String[0];
                    } else {
                        paths = new String[themeSearchPath.length];
                        for (int i = 0; i < paths.length; i++) {
                            paths[i] = ConfigUtil.combinePaths(laf.getBaseSkinPath(),
                                                               themeSearchPath[i]);
                            // Resolve any relative references in the combined path.
                            paths[i] = ConfigUtil.resolveRelativeRefs(paths[i]);
                        }
                    }
                }
                return paths;
            }
        };

        // The key is the base skin path, '/', then the theme name. For example,
        // "/framework/skins/mine" with theme "alt" gives "/framework/skins/mine/alt". An unnamed
        // theme gives a key ending in '/'.
        String cacheKey = laf.getBaseSkinPath() + '/' + theme.getName();
        return skinImageSearchPathCache.get(cacheKey, generator);
    }


    /**
     * Given an image name, look for it in the skin images search path of the
     * active theme, which can be seen via the
     * {@link #getCurrentSkinImagesSearchPath} method, and return it as a
     * templated laf resource path.
     *
     * @param name the name of the image resource
     * @return the templated path to the image file, or null if the image is not found.
     */
    public static String findImagePath(String name, UIContext context) {
        // The path is looked up untemplated first, and a miss is logged there.
        String result = findImagePath(name, context, false);        //return value without a template

        if (result != null) {
            HttpServletRequest request = context.getOuterServletRequest();
            // Found paths get the LAF_RESOURCE template; a miss stays null.
            result = ResourceTools.getTemplatedResourcePath(result, ResourceTools.URLTemplateType.LAF_RESOURCE, request);
        }

        return result;
    }

    /**
     * Given an image name, look for it in the skin images search path of the
     * active theme, which can be seen via the
     * {@link #getCurrentSkinImagesSearchPath} method.
     *
     * @param imageName           the name of the image resource
     * @param suppressLogMessage  whether or not to suppress the log message normally logged
     *                            if the image is not found.
     * @return the path to the image file, or null if the image is not found
     *         or the name is null.
     */
    public static String findImagePath(final String imageName, final UIContext context, boolean suppressLogMessage) {
        String result = null;
        final HttpServletRequest request = context.getOuterServletRequest();
        // A null name returns null with no lookup and no log message.
        if (imageName != null) {
            final LookAndFeel laf = getLookAndFeel(request);
            final ThemePresentationContext theme =
                    Theme.getCurrentThemePresentationContext(request);
            ConcurrentCache.Generator<String> generator = new ConcurrentCache.Generator<String>() {
                public String generateValue() {
                    String[] searchPath = getCurrentSkinImagesSearchPath(request);
                    return SearchUtil.searchPaths(imageName, searchPath, context.getServletContext(), false);
                }
            };
            // This key adds the image name to the search path key, e.g.
            // "/framework/skins/mine/alt/logo.gif", so each image is looked up per base skin path
            // and theme.
            String cacheKey = laf.getBaseSkinPath() + '/' + theme.getName() + '/' + imageName;
            String path = skinImagePathCache.get(cacheKey, generator);
            // Every call that ends without a path logs, unless suppressed. The search directories
            // are joined with ";", e.g. "a;b". With an empty search path only the name is
            // reported.
            if (path == null && !suppressLogMessage) {
                String[] paths = getCurrentSkinImagesSearchPath(request);
                if (paths.length > 0) {
                    String pathstr = "";
                    for (int i = 0; i < paths.length; i++) {
                        pathstr += paths[i];
                        if (i < paths.length - 1) {
                            pathstr += ";";
                        }
                    }
                    NetUIxLoggerFactory.getLogger().lookAndFeelResourceNotFoundAtPath(imageName, pathstr);
                } else {
                    NetUIxLoggerFactory.getLogger().lookAndFeelResourceNotFound(imageName);
                }
            }
            result = path;
        }

        return result;
    }

    /**
     * Return the webapp-context-qualified base skin path,
     * ready for use by client HTML.
     *
     * @param context the UIContext
     * @return the qualified skin path, or null when there is no base skin path
     */
    public static String getWebAppQualifiedSkinPath(UIContext context) {
        assert context != null;
        HttpServletRequest request = context.getOuterServletRequest();
        return getWebAppQualifiedSkinPath(request);
    }

    /**
     * Return the webapp-context-qualified base skin path,
     * ready for use by client HTML.
     *
     * @param request the request that is being used
     * @return the qualified skin path, or null when there is no base skin path
     */
    public static String getWebAppQualifiedSkinPath(HttpServletRequest request) 
    {
        assert request != null;
        request = ContainerServicesFactory.getContainerServices().
		getWebappServices().getOuterRequest(request);
        String baseSkinPath = getCurrentBaseSkinPath(request);
        String result = null;
        // A null base skin path yields null with no resource path built.
        if (baseSkinPath != null) {
            result = ResourceTools.getFullResourcePath(baseSkinPath, request);
        }
        return result;
    }

    /**
     * Static method to get the current LookAndFeel from the primary theme
     * stored in the request.
     *
     * @param request the HttpServletRequest
     * @return the current LookAndFeel, or null if there is no primary theme
     */
    public static LookAndFeel getLookAndFeel(HttpServletRequest request) {
        assert request != null;

        request = ContainerServicesFactory.getContainerServices().
		getWebappServices().getOuterRequest(request);
        // This is null when init has not stored a primary theme in this request.
        PrimaryTheme primaryTheme = (PrimaryTheme) request.getAttribute(KEY_PRIMARY_THEME);
        LookAndFeel laf = null;
        if (primaryTheme != null) {
            laf = primaryTheme.getLookAndFeel();
        }
        return laf;
    }

    /**
     * Sets the encoding to be used for setting the content type when the
     * LookAndFeel is configured.
     */
    public void setEncodingFromDesktop(String encodingFromDesktop) {
        this.encodingFromDesktop = encodingFromDesktop;
    }


    /**
     * <b>This is an internal method intended for NetUIx's use only.</b>
     *
     * @return true if running on the producer
     */
    public boolean isRunningOnProducer() {
        return runningOnProducer;
    }

    /**
     * <b>This is an internal method intended for NetUIx's use only.</b>
     */
    public void setRunningOnProducer(boolean runningOnProducer) {
        this.runningOnProducer = runningOnProducer;
    }

    // ------------------------------------------------------------------------
    //   Implementation of ILocalizableControl
    // ------------------------------------------------------------------------

    public String getTitleKey() {
        return titleKey;
    }

    public String getDescriptionKey() {
        return descriptionKey;
    }

    public String getLocalizationBundle() {
        return localizationBundle;
    }

    public ResourceBundle getBundle() {
        return bundle;
    }

    public void setBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    public void setTitleKey(String titleKey) {
        this.titleKey = titleKey;
    }

    public void setDescriptionKey(String descriptionKey) {
        this.descriptionKey = descriptionKey;
    }

    public void setLocalizationBundle(String localizationBundle) {
        this.localizationBundle = localizationBundle;
    }
}
