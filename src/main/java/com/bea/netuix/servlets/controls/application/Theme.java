package com.bea.netuix.servlets.controls.application;

import com.bea.netuix.l10n.NetUIxExceptionTextFormatter;
import com.bea.netuix.laf.genes.Chromosome;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.UIControlException;
import com.bea.netuix.servlets.controls.AdministeredControl;
import com.bea.netuix.servlets.controls.ControlContext;
import com.bea.netuix.servlets.controls.DiscContext;
import com.bea.netuix.servlets.controls.ILocalizableControl;
import com.bea.netuix.servlets.controls.LocalizationControlHelper;
import com.bea.netuix.servlets.controls.PresentationContext;
import com.bea.netuix.servlets.controls.PresentationControl;
import com.bea.netuix.servlets.controls.application.laf.ComponentRenderDependencies;
import com.bea.netuix.servlets.controls.application.laf.ConfigurationInfo;
import com.bea.netuix.servlets.controls.application.laf.ConfigurationTools;
import com.bea.netuix.servlets.controls.application.laf.LookAndFeelConfigurable;
import com.bea.netuix.servlets.controls.application.laf.RenderDependenciesPaths;
import com.bea.netuix.servlets.controls.application.laf.RendererFactory;
import com.bea.netuix.servlets.controls.application.laf.ScriptDependencies;
import com.bea.netuix.servlets.controls.portlet.Portlet;
import com.bea.netuix.servlets.util.ConcurrentCache;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Represents a Theme control. Its skeleton and skin paths are derived
 * from those of the primary theme of the Look & Feel, optionally
 * replaced by the alternate paths of this theme.</p>
 */
public class Theme
        extends AdministeredControl
        implements LookAndFeelConfigurable, ILocalizableControl {
    /**
     * Shared by all themes. Output below is guarded by debug.ON, so messages are only built when
     * debugging is on.
     */
    private static Debug debug = Debug.getInstance(Theme.class);

    /**
     * Default skeleton page passed to the base control by both constructors.
     */
    private static final String DEFAULT_SKELETON_URL = "theme.jsp";
    /**
     * Prefix of every unique ID this class builds, in both getUniqueId and setUniqueId.
     */
    private static final String UNIQUEID_PREFIX = "theme_";

    private static final String TAG_NAME = "application:theme";

    /**
     * The name of this Theme.
     */
    private String name;
    /**
     * If the alternate skeleton is used (true) or the default skeleton
     * (false).
     */
    private boolean usingAltSkeleton = true;
    /**
     * If the alternate skin is used (true) or the default skin (false).
     */
    private boolean usingAltSkin = true;
    /**
     * Title of Theme.
     */
    private String title;
    /**
     * Description of Theme.
     */
    private String description;
    /**
     * Caches the theme image search paths built from the relative base
     * image paths.
     */
    private ConcurrentCache themeImagesSearchPathCache = new ConcurrentCache(true);
    /**
     * {@link ComponentRenderDependencies} to add any required css or
     * javascripts into the rendered page.
     */
    private ComponentRenderDependencies skeletonRenderDependencies;
    /**
     * Render dependencies paths of the skeleton.
     */
    private RenderDependenciesPaths skeletonRenderDependenciesPaths;
    /**
     * {@link ComponentRenderDependencies} to add any required css or
     * javascripts into the rendered page.
     */
    private ComponentRenderDependencies skinRenderDependencies;

    /**
     * {@link ScriptDependencies} of the skeleton.
     */
    private ScriptDependencies skeletonScriptDependencies;
    /**
     * Render dependencies paths of the skin.
     */
    private RenderDependenciesPaths skinRenderDependenciesPaths;

    /**
     * {@link ScriptDependencies} of the skin.
     */
    private ScriptDependencies skinScriptDependencies;

    /**
     * Renderer factory pushed while rendering with the alternate skeleton.
     */
    private RendererFactory rendererFactory;

    /**
     * Configuration info of this Theme.
     */
    private ConfigurationInfo configInfo = new ConfigurationInfo();

    /**
     * Name of the chromosome as set in configuration.
     */
    private String skeletonChromosomeName;

    /**
     * Name of the chromosome as set in configuration.
     */
    private String skinChromosomeName;

    /**
     * Chromosome selected.
     */
    private Chromosome skeletonChromosome;

    /**
     * Chromosome selected.
     */
    private Chromosome skinChromosome;

    private ResourceBundle bundle;
    private String titleKey;
    private String descriptionKey;
    private String localizationBundle;

    /**
     * Uses the default tag name application:theme.
     */
    public Theme() {
        this(TAG_NAME);
    }

    /**
     * Make a new Theme with a custom tag name.
     *
     * @param tagName the tag name
     */
    public Theme(String tagName) {
        super(DEFAULT_SKELETON_URL, tagName);
    }

    /**
     * Get the name of this theme.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Set the name of this theme; surrounding whitespace is trimmed.
     *
     * @param name The theme name.
     */
    public void setName(String name) {
        // Null is kept as null; any other value is stored trimmed, so " dark " becomes "dark".
        this.name = (name == null) ? name : name.trim();
    }

    /**
     * Accepted from configuration but ignored.
     *
     * @param thumbnailUri String URI of the thumbnail.
     */
    public void setThumbnailUri(String thumbnailUri) {
        // this isn't used yet
    }

    /**
     * Is the alternate skeleton used? This is false if the flag is off
     * or the theme path is the same as the primary theme's skeleton path.
     *
     * @return usingAltSkeleton boolean value.
     */
    public boolean isUsingAltSkeleton() {
        // The flag alone is not enough. When this theme's name resolves to the primary theme's own
        // skeleton path, there is nothing alternate to use, and false is returned even with the
        // flag set.
        boolean actuallyUsingAltSkeleton = usingAltSkeleton;
        if (usingAltSkeleton) {
            String lafPath = getPrimaryTheme().getThemeSkeletonPath();
            String themePath = ConfigurationTools.getThemePath(lafPath, name, getContext());
            if (lafPath.equals(themePath)) {
                actuallyUsingAltSkeleton = false;
            }
        }

        return actuallyUsingAltSkeleton;
    }

    /**
     * Indicates if using the alternate skeleton (set to true) or
     * the default skeleton (set to false)?
     *
     * @param flag boolean value.
     */
    public void setUsingAltSkeleton(boolean flag) {
        usingAltSkeleton = flag;
    }

    /**
     * Is the alternate skin used? This is false if the flag is off
     * or the theme path is the same as the primary theme's skin path.
     *
     * @return usingAltSkin boolean value.
     */
    public boolean isUsingAltSkin() {
        // Same check as for the skeleton, made against the primary theme's skin path.
        boolean actuallyUsingAltSkin = usingAltSkin;
        if (usingAltSkin) {
            String lafPath = getPrimaryTheme().getThemeSkinPath();
            String themePath = ConfigurationTools.getThemePath(lafPath, name, getContext());
            if (lafPath.equals(themePath)) {
                actuallyUsingAltSkin = false;
            }
        }

        return actuallyUsingAltSkin;
    }

    /**
     * Indicates if using the alternate skin (set to true) or
     * the default skin (set to false)?
     *
     * @param flag boolean value.
     */
    public void setUsingAltSkin(boolean flag) {
        usingAltSkin = flag;
    }

    /**
     * Get the path to the skeleton files of this theme: the primary theme's
     * skeleton path, resolved to this theme's path if the alternate
     * skeleton is used.
     *
     * @return path to the skeleton files
     */
    public String getThemeSkeletonPath() {
        // Starts from the primary theme's path, so a theme not using the alternate skeleton shares
        // the primary theme's skeleton files.
        String path = getPrimaryTheme().getThemeSkeletonPath();
        if (isUsingAltSkeleton()) {
            path = ConfigurationTools.getThemePath(path, name, getContext());
        }
        if (debug.ON) debug.out("SkeletonPath: " + path);
        return path;
    }

    /**
     * Get the path to the skin files of this theme: the primary theme's
     * skin path, resolved to this theme's path if the alternate skin is used.
     *
     * @return path to the skin files
     */
    public String getThemeSkinPath() {
        String path = getPrimaryTheme().getThemeSkinPath();
        if (isUsingAltSkin()) {
            path = ConfigurationTools.getThemePath(path, name, getContext());
        }
        if (debug.ON) debug.out("SkinPath: " + path);
        return path;
    }

    /**
     * Get the title of this theme.
     *
     * @return title of the theme
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set the title of the theme that is shown to the user.
     *
     * @param title Theme title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Get the description of this theme.
     *
     * @return the description of the theme
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set the description of the theme.
     *
     * @param description Theme description.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns a new presentation context for the Theme control.
     */
    public PresentationContext getPresentationContext() {
        return new ThemePresentationContext(this);
    }

    /**
     * Returns a disc context holding the theme's properties.
     *
     * @return DiscContext
     */
    public DiscContext getDiscContext() {
        DiscContext discContext = super.getDiscContext();
        // The cast holds because getPresentationContext always returns a ThemePresentationContext.
        ThemePresentationContext presContext =
                (ThemePresentationContext)getCachedPresentationContext();

        // Reports the effective values, which can be false even when the configured flags are
        // true.
        discContext.addProperty("usingAltSkeleton",
                presContext.isUsingAltSkeleton() ? Boolean.TRUE : Boolean.FALSE);
        discContext.addProperty("usingAltSkin",
                presContext.isUsingAltSkin() ? Boolean.TRUE : Boolean.FALSE);
        discContext.addProperty("markupName", this.getMarkupName());
        discContext.addProperty("name", presContext.getName());
        return discContext;
    }

    /**
     * Set whether operations on {@link Portlet}s held by this container should be
     * run in parallel, in separate threads.
     *
     * @param forkable true if Portlets held by this container should be run in parallel threads.
     */
    public void setForkable(boolean forkable) {
        // The fork fields are inherited from the base container; these setters only store the
        // configured values.
        _forkable = forkable;
    }

    /**
     * Set whether this container should fork to do {@link Portlet#preRender}
     * in seperate threads.
     *
     * @param forkPreRender true if Portlets should do preRender in separate threads.
     */
    public void setForkPreRender(boolean forkPreRender) {
        _forkPreRender = forkPreRender;
    }

    /**
     * Set the timeout for a separate thread created to do {@link Portlet#preRender}.
     *
     * @param timeout The timeout in milliseconds.
     */
    public void setForkPreRenderTimeout(int timeout) {
        _forkPreRenderTimeout = timeout;
    }

    /**
     * Set whether this container should fork to do {@link Portlet#render}
     * in seperate threads.
     *
     * @param forkRender true if children Portlets should do Render in separate threads.
     */
    public void setForkRender(boolean forkRender) {
        _forkRender = forkRender;
    }

    /**
     * Set the timeout for a separate thread created to do {@link Portlet#render}.
     *
     * @param timeout The timeout in milliseconds.
     */
    public void setForkRenderTimeout(int timeout) {
        _forkRenderTimeout = timeout;
    }

    public String getUniqueIdPrefix() {
        return UNIQUEID_PREFIX;
    }

    /**
     * The unique ID for a {@link Theme} is the unique ID of its first
     * child, if that is a {@link Portlet}, prepended with {@link #getUniqueIdPrefix()}.
     */
    public String getUniqueId() {
        // The ID is cached only once it can be built. While the first child is not a Portlet, or
        // has no ID yet, null is returned and the next call tries again. A value already given to
        // setUniqueId is kept as is.
        if (uniqueId == null) {
            String portletID = null;
            UIControl portlet = getChild(0);
            if (portlet instanceof Portlet) {
                portletID = portlet.getUniqueId();
                if (portletID != null) {
                    uniqueId = getUniqueIdPrefix() + portletID;
                }
            }
        }
        return uniqueId;
    }

    /**
     * Set the uniqueId with the give id prepended by PREFIX.
     */
    public void setUniqueId(String id) {
        // The prefix is always prepended, so setUniqueId("p1") stores "theme_p1".
        uniqueId = getUniqueIdPrefix() + id;
    }

    /**
     * Renders this theme with only the given child visible, then restores
     * the visibility of this theme and its children.
     *
     * @param child the child to render.
     * @throws IOException
     * @throws UIControlException
     */
    public void renderWithSingleChild(PresentationControl child)
            throws IOException, UIControlException {
        // The theme itself is forced visible so it renders even when hidden; its own state is
        // restored at the end.
        boolean visible = isVisible();
        setVisible(true);

        // Visibility is saved by position, and the restore loop below walks the children in the
        // same order. The child list must therefore not change during render.
        boolean[] isVisible = new boolean[getChildCount()];
        Iterator it = getChildren();
        int i = 0;
        while (it.hasNext()) {
            UIControl next = (UIControl) it.next();
            isVisible[i] = next.isVisible();
            if (next != child) {
                next.setVisible(false);
            } else {
                next.setVisible(true);
            }
            i++;
        }

        // Every child except the given one is hidden at this point, so only that child appears in
        // the output.
        render();

        it = getChildren();
        i = 0;
        while (it.hasNext()) {
            UIControl next = (UIControl) it.next();
            next.setVisible(isVisible[i++]);
        }

        setVisible(visible);
    }

    public ConfigurationInfo getConfigurationInfo() {
        return configInfo;
    }

    public void setSkeletonRenderDependencies(ComponentRenderDependencies renderDependencies) {
        // Each dependency set can be assigned once; a second call after a non-null value throws
        // UnsupportedOperationException. Passing null leaves the field unset, so a later call
        // still succeeds.
        if (skeletonRenderDependencies != null) {
            String err = NetUIxExceptionTextFormatter.getInstance().cannotResetSkeletonDependencies();
            throw new UnsupportedOperationException(err);
        }
        this.skeletonRenderDependencies = renderDependencies;
    }

    public void setSkinRenderDependencies(ComponentRenderDependencies renderDependencies) {
        // Set once, as for the skeleton render dependencies.
        if (skinRenderDependencies != null) {
            String err = NetUIxExceptionTextFormatter.getInstance().cannotResetSkinDependencies();
            throw new UnsupportedOperationException(err);
        }
        this.skinRenderDependencies = renderDependencies;
    }

    public void setSkeletonScriptDependencies(ScriptDependencies scriptDependencies) {
        // Set once, as for the skeleton render dependencies.
        if (skeletonScriptDependencies != null) {
            String err = NetUIxExceptionTextFormatter.getInstance().cannotResetSkeletonScriptDependencies();
            throw new UnsupportedOperationException(err);
        }
        this.skeletonScriptDependencies = scriptDependencies;
    }

    public void setSkinScriptDependencies(ScriptDependencies scriptDependencies) {
        // Set once, as for the skeleton render dependencies.
        if (skinScriptDependencies != null) {
            String err = NetUIxExceptionTextFormatter.getInstance().cannotResetSkinScriptDependencies();
            throw new UnsupportedOperationException(err);
        }
        this.skinScriptDependencies = scriptDependencies;
    }

    public RenderDependenciesPaths getSkeletonRenderDependenciesPaths() {
        return skeletonRenderDependenciesPaths;
    }

    public RenderDependenciesPaths getSkinRenderDependenciesPaths() {
        return skinRenderDependenciesPaths;
    }

    public void setSkeletonRenderDependenciesPaths(RenderDependenciesPaths renderDependenciesPaths) {
        // Set once, as for the skeleton render dependencies.
        if (skeletonRenderDependenciesPaths != null) {
            String err = NetUIxExceptionTextFormatter.getInstance().cannotResetSkeletonDependencyPaths();
            throw new UnsupportedOperationException(err);
        }
        this.skeletonRenderDependenciesPaths = renderDependenciesPaths;
    }

    public void setSkinRenderDependenciesPaths(RenderDependenciesPaths renderDependenciesPaths) {
        // Set once, as for the skeleton render dependencies.
        if (skinRenderDependenciesPaths != null) {
            String err = NetUIxExceptionTextFormatter.getInstance().cannotResetSkinDependencyPaths();
            throw new UnsupportedOperationException(err);
        }
        this.skinRenderDependenciesPaths = renderDependenciesPaths;
    }

    /**
     * The base paths are this theme's effective paths, not the primary theme's.
     */
    public String getBaseSkeletonPath() {
        return getThemeSkeletonPath();
    }

    public String getBaseSkinPath() {
        return getThemeSkinPath();
    }

    public void setRendererFactory(RendererFactory rendererFactory) {
        // Set once. This is the factory pushed in postBeginRender.
        if (this.rendererFactory != null) {
            String err = NetUIxExceptionTextFormatter.getInstance().cannotResetRendererFactory();
            throw new UnsupportedOperationException(err);
        }
        this.rendererFactory = rendererFactory;
    }

    public void setRelativeBaseSkinImagesSearchPath(final String[] relativeBaseImagesPath) {
        // A null array leaves both the cache and the Look & Feel untouched.
        if (relativeBaseImagesPath != null) {
            ConcurrentCache.Generator<String[]> generator = new ConcurrentCache.Generator<String[]>() {
                public String[] generateValue() {
                    String baseSkinPath = getPrimaryTheme().getThemeSkinPath();
                    String relativeThemePath = ConfigurationTools.getRelativeThemePath(baseSkinPath, name, getContext());

                    // Without a relative theme path no search path can be built, so the generator
                    // fails instead of caching a result.
                    if (relativeThemePath == null) {
                        String err = NetUIxExceptionTextFormatter.getInstance().noRelativeThemePathFound(name, baseSkinPath);
                        throw new ConcurrentCache.GenerationException(err);
                    }

                    if (debug.ON) {
                        debug.out("Found relative theme path: " + relativeThemePath);
                    }

                    String[] copy = new String[relativeBaseImagesPath.length];
                    System.arraycopy(relativeBaseImagesPath, 0, copy, 0, relativeBaseImagesPath.length);

                    // Each element is prefixed with the relative theme path: "t/alt" with "img"
                    // gives "t/alt/img".
                    for (int i = 0; i < copy.length; i++) {
                        copy[i] = relativeThemePath + '/' + relativeBaseImagesPath[i];
                        if (debug.ON) {
                            debug.out("Concatenated theme image search path element from '" +
                                    relativeBaseImagesPath[i] + "'  to '" + copy[i] +
                                    "' with relative theme path '" + relativeThemePath + "'");
                        }
                    }

                    return copy;
                }
            };
            // Keyed by the identity of the array instance, not its contents. Passing the same
            // array again reuses the cached result, while an equal but different array generates a
            // new entry.
            String key = String.valueOf(System.identityHashCode(relativeBaseImagesPath));
            String[] themeImagesPath = (String[]) themeImagesSearchPathCache.get(key, generator);

            LookAndFeel laf = LookAndFeel.getLookAndFeel(getContext().getServletRequest());
            // The search path is registered under this theme's name with the Look & Feel of the
            // current request on every call, including cache hits.
            laf.setThemeImageSearchPath(name, themeImagesPath);
        }
    }

    /**
     * Always false. Skeleton and skeleton path from configuration are ignored and only logged when
     * debugging.
     */
    public boolean isSkeletonSet() {
        // no skeletons from config for now
        return false;
    }

    public void setSkeleton(String skeletonId) {
        if (debug.ON) debug.out("Theme.setSkeleton from config not yet implemented!");
    }

    public boolean isSkeletonPathSet() {
        return false;
    }

    public void setSkeletonPath(String skeletonId) {
        if (debug.ON) debug.out("Theme.setSkeletonPath from config not yet implemented!");
    }

    public void setSkeletonChromosome(String chromosomeName) {
        this.skeletonChromosomeName = chromosomeName;
    }

    public String getSkeletonChromosome() {
        return skeletonChromosomeName;
    }

    public void setSkinChromosome(String chromosomeName) {
        this.skinChromosomeName = chromosomeName;
    }

    public String getSkinChromosome() {
        return skinChromosomeName;
    }

    public void setSelectedSkeletonChromosome(Chromosome chromosome) {
        // Set once, like the dependencies. Also replaces the configured chromosome name with the
        // chosen chromosome's name, or with null.
        if (skeletonChromosome != null) {
            String err = NetUIxExceptionTextFormatter.getInstance().cannotResetSkeletonChromosome();
            throw new UnsupportedOperationException(err);
        }
        this.skeletonChromosome = chromosome;
        this.skeletonChromosomeName = (chromosome != null) ? chromosome.getName() : null;
    }

    public void setSelectedSkinChromosome(Chromosome chromosome) {
        // Set once; also replaces the configured skin chromosome name, as for the skeleton.
        if (skinChromosome != null) {
            String err = NetUIxExceptionTextFormatter.getInstance().cannotResetSkinChromosome();
            throw new UnsupportedOperationException(err);
        }
        this.skinChromosome = chromosome;
        this.skinChromosomeName = (chromosome != null) ? chromosome.getName() : null;
    }

    public Chromosome getSelectedSkeletonChromosome() {
        return skeletonChromosome;
    }

    public Chromosome getSelectedSkinChromosome() {
        return skinChromosome;
    }

    protected void init() {
        // Localization runs before the base initialization.
        LocalizationControlHelper.localize(this);

        super.init();
        // The result is discarded. With assertions enabled, the call checks that a primary theme
        // exists and is not this theme.
        getPrimaryTheme();
    }

    /**
     * Registers this theme as a rendering theme with the Look & Feel.
     */
    public void preRender() {
        LookAndFeel laf = LookAndFeel.getLookAndFeel(getContext().getServletRequest());
        // Registered before super.preRender, so the Look & Feel knows this theme before the base
        // pre-render step runs.
        laf.addRenderingTheme(this);
        super.preRender();
    }

    /**
     * Loads the configuration of this theme and adds its render and
     * script dependencies to the Look & Feel.
     */
    protected void renderSetup() {
        // Configuration is loaded before the dependency fields are read below; any still unset are
        // passed on as null.
        ConfigurationTools.loadThemeConfiguration(this);

        LookAndFeel laf = LookAndFeel.getLookAndFeel(getContext().getServletRequest());
        laf.addThemeRenderDependencies(this.name, skeletonRenderDependencies, skinRenderDependencies);
        laf.addThemeScriptDependencies(this.name, skeletonScriptDependencies, skinScriptDependencies);
    }

    /**
     * Get the current ThemePresentationContext from the request of the given context.
     *
     * @param context
     * @return ThemePresentationContext
     * @see #getCurrentThemePresentationContext(javax.servlet.http.HttpServletRequest)
     */
    public static ThemePresentationContext getCurrentThemePresentationContext(UIContext context) {
        // Asserts only take effect when assertions are enabled. Otherwise a null context fails at
        // the dereference below.
        assert (context != null);
        HttpServletRequest request = (HttpServletRequest)context.getServletRequest();
        return getCurrentThemePresentationContext(request);
    }


    /**
     * Get the current ThemePresentationContext from the request.
     *
     * @param request the current servlet request
     * @return ThemePresentationContext
     */
    public static ThemePresentationContext getCurrentThemePresentationContext(HttpServletRequest request) {
        assert (request != null);
        return (ThemePresentationContext)
                ControlContext.getContextFromRequest(ThemePresentationContext.class, request);
    }

    /**
     * Called before rendering begins. Pushes this theme's renderer
     * factory if the alternate skeleton is used.
     *
     * @param out Writer currently used
     * @throws IOException
     */
    public void postBeginRender(Writer out) throws IOException {
        // Must stay paired with preEndRender. Both test isUsingAltSkeleton at call time, so its
        // result must not change between the two calls, or the renderer factory stack is left
        // unbalanced.
        if (this.isUsingAltSkeleton()) {
            RendererFactory.pushRendererFactory(rendererFactory, getContext());
        }
    }

    /**
     * Called after the rendering has ended. Pops the renderer factory
     * if the alternate skeleton is used.
     *
     * @param out Writer currently used
     * @throws IOException
     */
    public void preEndRender(Writer out) throws IOException {
        // Pops only what postBeginRender pushed.
        if (this.isUsingAltSkeleton()) {
            RendererFactory.popRendererFactory(getContext());
        }
    }

    /**
     * Returns the primary theme of the Look & Feel.
     *
     * @return Theme
     */
    private Theme getPrimaryTheme() {
        // A primary theme must exist and must differ from this theme. Every path method here
        // derives from it, and a theme that was its own primary would recurse endlessly through
        // getThemeSkeletonPath.
        Theme primaryTheme = LookAndFeel.getPrimaryTheme(getContext());
        assert (primaryTheme != null);
        assert (primaryTheme != this);

        return primaryTheme;
    }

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
