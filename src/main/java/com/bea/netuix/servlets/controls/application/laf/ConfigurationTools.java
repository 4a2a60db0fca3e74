package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.laf.RenderFormat;
import com.bea.netuix.laf.genes.Chromosome;
import com.bea.netuix.laf.genes.Chromosome.Source;
import com.bea.netuix.logging.INetUIxExceptionTextFormatter;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.controls.application.Theme;
import com.bea.netuix.servlets.controls.application.laf.ConfigurationInfo.Mode;
import com.bea.netuix.servlets.controls.application.laf.genes.ChromosomeConfiguration;
import com.bea.netuix.servlets.controls.application.laf.genes.ChromosomeImpl;
import com.bea.netuix.servlets.controls.application.laf.xbeans.ChromosomeDocument;
import com.bea.netuix.servlets.controls.application.laf.xbeans.SkeletonDocument;
import com.bea.netuix.servlets.controls.application.laf.xbeans.SkinDocument;
import com.bea.netuix.servlets.controls.application.laf.xbeans.WindowDocument;
import com.bea.netuix.servlets.controls.util.ConfigUtil;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.netuix.servlets.util.ConcurrentCache;
import com.bea.netuix.servlets.util.ValidationFlag;
import com.bea.netuix.servlets.util.WebAppResourceLoader;
import com.bea.netuix.servlets.util.WebAppResourceLoader.StreamProcessor;
import com.bea.netuix.servlets.util.XmlOptionsFactory;
import com.bea.netuix.util.AlreadyHappened;
import com.bea.p13n.util.debug.Debug;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.XmlError;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.xml.namespace.QName;

/**
 * Utility class containing helper methods for loading configuration such as the skin and skeleton
 * properties.
 * 
 */
public class ConfigurationTools {

    private static final Debug debug = Debug.getInstance(ConfigurationTools.class);
    
    /** Key that identifies the skin base path provider */
    public static final String REQUEST_CACHE_SKIN_BASE_PATH = "skin-base-path";

    /** Key that identifies the skeleton base path provider */
    public static final String REQUEST_CACHE_SKELETON_BASE_PATH = "skeleton-base-path";

    /**
     * Name of a skin's configuration file, formerly skin.properties, now in XML
     */
    public static final String SKIN_XML_RESOURCE_NAME = "skin.xml";

    /**
     * Name of a skeleton's configuration file, formerly skeleton.properties, now in XML
     */
    public static final String SKELETON_XML_RESOURCE_NAME = "skeleton.xml";
    
    /**
     * Extension on chromosome xml files
     */
    public static final String CHROMOSOME_XML_RESOURCE_EXTENSION = ".chromosome";

    /**
     * @deprecated Name used for skin's resource path
     * @see com.bea.netuix.servlets.controls.application.laf.ConfigurationTools#SKIN_XML_RESOURCE_NAME
     */
    @Deprecated
    public static final String SKIN_PROPERTY_RESOURCE_NAME = "skin.properties";

    /**
     * @deprecated Name used for skin's custom resource path
     * @see com.bea.netuix.servlets.controls.application.laf.ConfigurationTools#SKIN_XML_RESOURCE_NAME
     */
    @Deprecated
    public static final String SKIN_PROPERTY_RESOURCE_NAME_CUSTOM = "skin_custom.properties";

    /**
     * @deprecated Name used for skeleton's legacy resource path
     */
    @Deprecated
    public static final String SKELETON_PROPERTY_RESOURCE_NAME = "skeleton.properties";

    /**
     * @deprecated Request attribute key holding the skin base path
     */
    @Deprecated
    public static final String KEY_BASE_SKIN_PATH =
        LookAndFeel.class.getName() + "." + ConfigurationTools.REQUEST_CACHE_SKIN_BASE_PATH;

    private static ConcurrentCache themePathCache = new ConcurrentCache(true);

    /**
     * You can't make a ConfigurationTools helper object.
     * 
     */
    private ConfigurationTools() {
    }

    /**
     * Gets the base path for the Skeleton resources.
     *
     * @param skeletonPath the skeleton path
     * @param skeletonId the skeleton ID
     * @param context the UIContext
     * @return the base path
     */
    public static String getBaseSkeletonPath(String skeletonPath, String skeletonId, UIContext context) {

        // Avoid reexamining the Skeleton base path in this request.
        Map<String, Object> cache = context.getScopedCache(ConfigurationTools.class);
        // This cache is per request and keyed only by a constant, so the first computed value is
        // returned on every later call in the request even if different skeletonPath or skeletonId
        // arguments are passed. Call clearRequestCachedPaths to force a recompute.
        String skeletonBasePath = (String) cache.get(REQUEST_CACHE_SKELETON_BASE_PATH);

        // Null means nothing is cached yet. If getBasePath itself yields null, nothing useful is
        // stored and the path is recomputed on every call.
        if (skeletonBasePath == null) {
            if (debug.ON) {
                debug.out("Computing skeleton base path with skeletonPath = " + "'" + skeletonPath + "' and "
                    + "skeletonId = '" + skeletonId + "'");
            }
            skeletonBasePath = ConfigurationTools.getBasePath(skeletonPath, skeletonId, context);
            cache.put(REQUEST_CACHE_SKELETON_BASE_PATH, skeletonBasePath);
        } else {
            if (debug.ON) {
                debug.out("Using request-cached skeleton base path value: " + skeletonBasePath);
            }
        }
        return skeletonBasePath;
    }

    /**
     * Gets the base path for the Skin resources.
     *
     * @param skinPath the skin path
     * @param skinId the skin ID
     * @param context the UIContext
     * @return the base path
     */
    public static String getBaseSkinPath(String skinPath, String skinId, UIContext context) {

        // Avoid reexamining the skin base path in this request.
        Map<String, Object> cache = context.getScopedCache(ConfigurationTools.class);
        // Same rule as the skeleton path: later calls in this request get the first computed value
        // regardless of their skinPath and skinId arguments.
        String skinBasePath = (String) cache.get(REQUEST_CACHE_SKIN_BASE_PATH);

        if (skinBasePath == null) {
            if (debug.ON) {
                debug.out("Computing skin base path with skinPath = " + "'" + skinPath + "' and skinId = " + "'"
                    + skinId + "'");
            }
            skinBasePath = ConfigurationTools.getBasePath(skinPath, skinId, context);
            cache.put(REQUEST_CACHE_SKIN_BASE_PATH, skinBasePath);
            // The request attribute is written only when the value is computed, not on a cache
            // hit. clearRequestCachedPaths does not remove it, so it keeps the old value until the
            // next recompute overwrites it.
            context.getServletRequest().setAttribute(KEY_BASE_SKIN_PATH, skinBasePath);
        } else {
            if (debug.ON) {
                debug.out("Using request-cached skin base path value: " + skinBasePath);
            }
        }
        return skinBasePath;
    }

    /**
     * Retrieve the skeleton base path cached in the current UIContext.
     *
     * @param context the UIContext from which to retrieve the cached value
     * @return the cached skeleton base path value
     */
    public static String getCachedBaseSkeletonPath(UIContext context) {
        // Returns null if neither getBaseSkeletonPath has run in this request nor the cache was
        // cleared since.
        Map<String, Object> cache = context.getScopedCache(ConfigurationTools.class);
        return (String) cache.get(REQUEST_CACHE_SKELETON_BASE_PATH);
    }

    /**
     * Retrieve the skin base path cached in the current UIContext.
     *
     * @param context the UIContext from which to retrieve the cached value
     * @return the cached skin base path value
     */
    public static String getCachedBaseSkinPath(UIContext context) {
        Map<String, Object> cache = context.getScopedCache(ConfigurationTools.class);
        return (String) cache.get(REQUEST_CACHE_SKIN_BASE_PATH);
    }

    /**
     * Calculates the theme path within a web app.
     *
     * @param basePath the base path for the theme
     * @param themeName the theme name
     * @param context the UIContext
     * @return the theme path
     */
    public static String getThemePath(final String basePath, final String themeName,
            final UIContext context) {
        // The generator runs only on a cache miss. The UIContext of the first caller for a given
        // key therefore determines the value every later caller gets.
        ConcurrentCache.Generator<String> generator = new ConcurrentCache.Generator<String>() {
            public String generateValue() {
                return StructureTools.resolveThemePath(basePath, themeName, context);
            }
        };
        // themePathCache is static and shared across requests, and clearRequestCachedPaths never
        // empties it. The key is the combined basePath and themeName, so one resolved theme path
        // is reused for that pair for the life of the class.
        return themePathCache.get(ConfigUtil.combinePaths(basePath, themeName), generator);
    }

    /**
     * Calculates the theme path from the web app root, respecting context relative syntax.
     *
     * @param configPath the path of the resourcePath
     * @param resourcePath the relative path of the theme directory
     * @param context the UIContext
     * @return the theme path from the root of the web app
     */
    public static String getRelativeThemePath(String configPath, String resourcePath,
            UIContext context) {
        return StructureTools.getRelativeThemePath(configPath, resourcePath, context);
    }

    /**
     * Clears the paths cached in the request.
     *
     * @param context the UIContext
     */
    public static void clearRequestCachedPaths(UIContext context) {
        Map<String, Object> cache = context.getScopedCache(ConfigurationTools.class);
        // This empties the whole scoped map for this class, so both the skin and skeleton base
        // paths are recomputed on their next lookup.
        cache.clear();
    }

    /**
     * Loads the skin and skeleton for a look and feel.
     *
     * @param laf the look and feel
     */
    public static void loadLafConfiguration(LookAndFeel laf) {
        // The skin is loaded first. If it fails, the exception propagates before any skeleton
        // configuration is applied.
        loadSkinConfiguration(laf);
        loadSkeletonConfiguration(laf);
    }

    /**
     * Loads the theme content for the look and feel. Theme content will replace skin and skeleton
     * content if there is a valid skin- or skeleton- directory in the path specified.
     *
     * @param theme the theme to be loaded
     * @see com.bea.netuix.servlets.controls.application.Theme#getThemeSkinPath()
     * @see com.bea.netuix.servlets.controls.application.Theme#getThemeSkeletonPath()
     */
    public static void loadThemeConfiguration(Theme theme) {
        // The theme skin is loaded before the theme skeleton. A failure in the skin step leaves
        // the skeleton unloaded.
        loadThemeSkinConfiguration(theme);
        loadThemeSkeletonConfiguration(theme);
    }

    /**
     * Loads window skin dependencies information.
     *
     * @param laf the LookAndFeel to configure with the dependencies information
     * @param locator the DependenciesLocator the locator that provides the fully qualified name of
     * the dependencies resource
     */
    public static void loadWindowConfiguration(LookAndFeel laf, DependenciesLocator locator) {
        loadWindowSkinConfiguration(laf, locator);
    }

    /**
     * Passes no fallback chromosome. A missing "default.chromosome" therefore yields null quietly,
     * with no not-found log entry.
     */
    protected static ChromosomeImpl loadSkeletonChromosomeDefault(LookAndFeelConfigurable laf) {
        String basePath = laf.getBaseSkeletonPath();
        String name = "default";
        Source source = Source.SKELETON;
        return loadChromosomeOverride(laf, basePath, name, source, null);
    }

    /**
     * If the named chromosome file is missing, the given defaultChromosome is returned instead.
     * The not-found warning is logged once per path.
     */
    public static Chromosome loadSkeletonChromosomeOverride(LookAndFeelConfigurable laf,
            ChromosomeImpl defaultChromosome) {
        String basePath = laf.getBaseSkeletonPath();
        String name = laf.getSkeletonChromosome();
        Source source = Source.SKELETON;
        return loadChromosomeOverride(laf, basePath, name, source, defaultChromosome);
    }

    protected static ChromosomeImpl loadSkinChromosomeDefault(LookAndFeelConfigurable laf) {
        String basePath = laf.getBaseSkinPath();
        String name = "default";
        Source source = Source.SKIN;
        return loadChromosomeOverride(laf, basePath, name, source, null);
    }

    public static Chromosome loadSkinChromosomeOverride(LookAndFeelConfigurable laf,
            ChromosomeImpl defaultChromosome) {
        String basePath = laf.getBaseSkinPath();
        String name = laf.getSkinChromosome();
        Source source = Source.SKIN;
        return loadChromosomeOverride(laf, basePath, name, source, defaultChromosome);
    }

    /**
     * Control and feature renderers are given the same search path array.
     */
    protected static DefaultRendererFactory newRendererFactory(String[] skeletonPath) {
        JspControlRenderer controlRenderer = new JspControlRenderer();
        controlRenderer.setSearchPath(skeletonPath);
        JspFeatureRenderer featureRenderer = new JspFeatureRenderer();
        featureRenderer.setSearchPath(skeletonPath);
        return new DefaultRendererFactory(controlRenderer, featureRenderer);
    }

    /**
     * Never returns null.
     */
    protected static RenderFormat getDefaultRenderFormat() {
        // Callers rely on a non-null result.
        return PresetRenderFormat.NONE;
    }

    /**
     * If there is a context-relative path defined, this method will load resources from the
     * location using the strategy defined in {@link com.bea.netuix.servlets.util.WebAppResourceLoader}.
     *
     * @param laf the look and feel to configure
     * @see
     * com.bea.netuix.servlets.controls.application.laf.ConfigurationTools#getBaseSkeletonPath(String, String, UIContext)
     */
    private static void loadSkeletonConfiguration(final LookAndFeel laf) {

        final UIContext context = laf.getContext();
        String basePath =
            getBaseSkeletonPath(laf.getSkeletonPath(), laf.getSkeleton(), context);

        if (debug.ON) {
            debug.out("---> Loading skeleton configuration for path: " + basePath);
        }

        // source always holds the file currently being tried, so the IOException handler names the
        // file that actually failed.
        String source = null;
        try {

            ServletContext servletContext = context.getServletContext();

            // first, try to find skeleton.xml
            source = ConfigUtil.combinePaths(basePath, SKELETON_XML_RESOURCE_NAME);

            SkeletonStreamProcessor processor = new SkeletonStreamProcessor(basePath, servletContext);
            WebAppResourceLoader resourceLoader = WebAppResourceLoader.Factory.getInstance();
            // A null result means skeleton.xml was not found. If skeleton.xml exists but fails to
            // parse or validate, the processor throws IOException, and this surfaces as a
            // LookAndFeelIOException rather than falling back to skeleton.properties.
            SkeletonConfiguration config = resourceLoader.getResource(source, servletContext, processor);
            if (config != null) {

                if (debug.ON) {
                    debug.out("Loading skeleton config from " + source);
                }

                config.configure(laf);
                laf.getConfigurationInfo().setSkeletonConfigurationInfo(Mode.XML);

            } else {
                // if not found, fall back to default legacy skeleton.properties
                if (debug.ON) {
                    debug.out("Could not find skeleton's " + SKELETON_XML_RESOURCE_NAME + " config file in "
                        + basePath + "; trying " + SKELETON_PROPERTY_RESOURCE_NAME);
                }

                source = ConfigUtil.combinePaths(basePath, SKELETON_PROPERTY_RESOURCE_NAME);
                LegacySkeletonStreamProcessor skelProcessor = new LegacySkeletonStreamProcessor(basePath);
                SkeletonConfig config2 = resourceLoader.getResource(source, servletContext, skelProcessor);
                if (config2 != null) {
                    config2.configure(laf);
                } else {
                    // When neither skeleton.xml nor skeleton.properties exists, skeleton defaults
                    // are applied and loading succeeds.
                    SkeletonConfig.configureDefaults(laf, basePath);
                }
                // PROPERTIES is recorded both for a loaded skeleton.properties and for pure
                // defaults.
                laf.getConfigurationInfo().setSkeletonConfigurationInfo(Mode.PROPERTIES);
            }
        } catch (IOException e) {
            NetUIxLoggerFactory.getLogger().skeletonPropertiesIOException(source);
            INetUIxExceptionTextFormatter f = NetUIxExceptionTextFormatterFactory.getFormatter();
            throw new LookAndFeelIOException(f.skeletonPropertiesIOException(source), e);
        }

        if (debug.ON) {
            debug.out("<--- Completed loading of skeleton configuration in path: " + basePath);
        }
    }

    /**
     * If there is a context-relative path defined, this method will load resources from the
     * location using the strategy defined in
     * {@link com.bea.netuix.servlets.util.WebAppResourceLoader}.
     *
     * @param laf the look and feel to configure
     * @see com.bea.netuix.servlets.controls.application.laf.ConfigurationTools#getBaseSkinPath(String, String, UIContext)
     */
    private static void loadSkinConfiguration(final LookAndFeel laf) {

        final UIContext context = laf.getContext();
        String basePath = getBaseSkinPath(laf.getSkinPath(), laf.getSkin(), context);

        if (debug.ON) {
            debug.out("---> Loading skin configuration for path: " + basePath);
        }

        String source = null;
        try {

            ServletContext servletContext = context.getServletContext();

            // first, try to find skin.xml
            source = ConfigUtil.combinePaths(basePath, SKIN_XML_RESOURCE_NAME);

            SkinStreamProcessor processor = new SkinStreamProcessor(basePath, servletContext);
            WebAppResourceLoader resourceLoader = WebAppResourceLoader.Factory.getInstance();
            // As with the skeleton, a present but invalid skin.xml throws instead of falling back
            // to skin.properties.
            SkinConfiguration config = resourceLoader.getResource(source, servletContext, processor);
            if (config != null) {
                if (debug.ON) {
                    debug.out("Loading skin config from " + source);
                }
                config.configure(laf);
                laf.getConfigurationInfo().setSkinConfigurationInfo(Mode.XML);
            } else {
                
                // if not found, fall back to default legacy skin.properties
                if (debug.ON) {
                    debug.out("Could not find skin's " + SKIN_XML_RESOURCE_NAME + " config file in " + basePath
                        + "; trying " + SKIN_PROPERTY_RESOURCE_NAME);
                }

                source = ConfigUtil.combinePaths(basePath, SKIN_PROPERTY_RESOURCE_NAME);

                LegacySkinStreamProcessor skinProcessor = new LegacySkinStreamProcessor(basePath, servletContext);
                SkinConfig config2 = resourceLoader.getResource(source, servletContext, skinProcessor);
                if (config2 != null) {
                    config2.configure(laf);
                } else {

                    // Only log the warning when not running on a producer.
                    if (!isRunningOnProducer(laf)) {
                        NetUIxLoggerFactory.getLogger().skinPropertiesNotFound(source);
                    }

                    INetUIxExceptionTextFormatter f = NetUIxExceptionTextFormatterFactory.getFormatter();
                    // A RuntimeException is not caught by the IOException handler below, so it
                    // propagates unwrapped.
                    throw new RuntimeException(f.skinPropertiesNotFound(source));
                }
                laf.getConfigurationInfo().setSkinConfigurationInfo(Mode.PROPERTIES);
            }
        } catch (IOException ioe) {
            NetUIxLoggerFactory.getLogger().skinPropertiesInitFailed(source);
            INetUIxExceptionTextFormatter f = NetUIxExceptionTextFormatterFactory.getFormatter();
            String errorMsg = f.skinPropertiesInitFailed(source, ioe.toString());
            throw new LookAndFeelIOException(errorMsg, ioe);
        }

        if (debug.ON) {
            debug.out("<--- Completed loading of skin configuration in path: " + basePath);
        }
    }

    private static void loadThemeSkeletonConfiguration(Theme theme) {

        String basePath = theme.getThemeSkeletonPath();

        // Without an alternate skeleton the theme never reads a file from basePath; defaults are
        // applied directly.
        if (theme.isUsingAltSkeleton()) {

            // the theme has its own skeleton, so we have to use it.
            if (debug.ON) {
                debug.out("---> Loading theme skeleton configuration for path: " + basePath);
            }

            String source = null;
            try {

                UIContext context = theme.getContext();
                ServletContext servletContext = context.getServletContext();

                // first, try to find skeleton.xml
                source = ConfigUtil.combinePaths(basePath, SKELETON_XML_RESOURCE_NAME);

                SkeletonStreamProcessor processor = new SkeletonStreamProcessor(basePath, servletContext);
                WebAppResourceLoader resourceLoader = WebAppResourceLoader.Factory.getInstance();
                SkeletonConfiguration config = resourceLoader.getResource(source, servletContext, processor);
                if (config != null) {

                    if (debug.ON) {
                        debug.out("Loading skeleton config from " + source);
                    }

                    config.configure(theme);
                    theme.getConfigurationInfo().setSkeletonConfigurationInfo(Mode.XML);

                } else {
                    
                    // if not found, fall back to default legacy skeleton.properties
                    if (debug.ON) {
                        debug.out("Could not find skeleton's " + SKELETON_XML_RESOURCE_NAME + " config file in "
                            + basePath + "; trying " + SKELETON_PROPERTY_RESOURCE_NAME);
                    }

                    source = ConfigUtil.combinePaths(basePath, SKELETON_PROPERTY_RESOURCE_NAME);
                    LegacySkeletonStreamProcessor skelProcessor = new LegacySkeletonStreamProcessor(basePath);
                    SkeletonConfig config2 = resourceLoader.getResource(source, servletContext, skelProcessor);
                    if (config2 != null) {
                        config2.configure(theme);
                    } else {
                        SkeletonConfig.configureDefaults(theme, basePath);
                    }
                    theme.getConfigurationInfo().setSkeletonConfigurationInfo(Mode.PROPERTIES);
                }
            } catch (IOException e) {
                NetUIxLoggerFactory.getLogger().skeletonPropertiesIOException(source);
                INetUIxExceptionTextFormatter f = NetUIxExceptionTextFormatterFactory.getFormatter();
                throw new LookAndFeelIOException(f.skeletonPropertiesIOException(source), e);
            }

            if (debug.ON) {
                debug.out("<--- Completed loading of theme skeleton configuration for path: " + source);
            }

        } else {

            // no alternate skeleton in the theme, use defaults
            if (debug.ON) {
                debug.out("!!! Skeleton theme not found; using default configuration for theme named: "
                    + theme.getName());
            }

            SkeletonConfig.configureDefaults(theme, basePath);
            theme.getConfigurationInfo().setSkeletonConfigurationInfo(Mode.PROPERTIES);

        }
    }

    private static void loadThemeSkinConfiguration(Theme theme) {

        String basePath = theme.getThemeSkinPath();

        if (theme.isUsingAltSkin()) {

            if (debug.ON) {
                debug.out("---> Loading theme skin configuration for path: " + basePath);
            }

            String source = null;
            try {

                UIContext context = theme.getContext();
                ServletContext servletContext = context.getServletContext();

                // first, try to find skin.xml
                source = ConfigUtil.combinePaths(basePath, SKIN_XML_RESOURCE_NAME);

                SkinStreamProcessor processor = new SkinStreamProcessor(basePath, servletContext);
                // Reading theme skin.xml uses the same resource loader as loadSkinConfiguration.
                SkinConfiguration config = WebAppResourceLoader.Factory.getInstance().getResource(source,
                    servletContext, processor);
                if (config != null) {
                    if (debug.ON) {
                        debug.out("Loading theme skin config from " + source);
                    }
                    config.configure(theme);
                    theme.getConfigurationInfo().setSkinConfigurationInfo(Mode.XML);

                } else {
                    
                    // if not found, do NOT fall back to skin.properties
                    if (debug.ON) {
                        debug.out("Could not find theme's " + SKIN_XML_RESOURCE_NAME + " config file in " + basePath);
                    }
                    // A missing theme skin.xml is not an error. The theme is left unconfigured
                    // from file but still marked PROPERTIES, the same as a theme with no alternate
                    // skin.
                    theme.getConfigurationInfo().setSkinConfigurationInfo(Mode.PROPERTIES);
                }

            } catch (IOException ioe) {
                NetUIxLoggerFactory.getLogger().skinPropertiesInitFailed(source);
                INetUIxExceptionTextFormatter f = NetUIxExceptionTextFormatterFactory.getFormatter();
                String errorMsg = f.skinPropertiesInitFailed(source, ioe.toString());
                throw new LookAndFeelIOException(errorMsg, ioe);
            }

            if (debug.ON) {
                // This logs source, which is the skin.xml path, not basePath.
                debug.out("<--- Completed loading of theme skin configuration for path: " + source);
            }

        } else {

            // no alternate skin in the theme, use defaults
            if (debug.ON) {
                debug.out("!!! Skin theme not found; using default configuration for theme named: " + theme.getName());
            }
            theme.getConfigurationInfo().setSkinConfigurationInfo(Mode.PROPERTIES);
        }
    }

    @SuppressWarnings("resource")
    private static ChromosomeImpl loadChromosomeOverride(LookAndFeelConfigurable laf, String basePath,
            String name, Source source, ChromosomeImpl defaultChromosome) {
        final UIContext context = laf.getContext();

        // For example, name "default" gives "default.chromosome", looked up under basePath.
        String chromosomeFileName = name + CHROMOSOME_XML_RESOURCE_EXTENSION;
        if (debug.ON) {
            String s = source.toString().toLowerCase();
            debug.out("---> Loading " + s + " chromosome named '" + name + "' for path: " + basePath);
        }

        String chromosomePath = null;
        ChromosomeImpl chromosome;
        try {

            ServletContext servletContext = context.getServletContext();

            // get the resource configuration
            chromosomePath = ConfigUtil.combinePaths(basePath, chromosomeFileName);
            // defaultChromosome may be null. It is handed on to ChromosomeConfiguration.load
            // together with the parsed document.
            ChromosomeStreamProcessor processor = new ChromosomeStreamProcessor(name, source,
                    defaultChromosome, servletContext);

            WebAppResourceLoader resourceLoader = WebAppResourceLoader.Factory.getInstance();
            ChromosomeConfiguration config = resourceLoader.getResource(chromosomePath, servletContext,
                    processor);
            if (config != null) {
                chromosome = config.getChromosome();
            } else {
                if (debug.ON) {
                    String s = source.toString().toLowerCase();
                    debug.out("Could not find " + s + "'s " + chromosomeFileName + " config file in "
                        + basePath);
                }
                // The not-found warning is logged only when a fallback exists. With no default,
                // the lookup is the default lookup itself, and absence is treated as normal.
                if (defaultChromosome != null) {
                    // AlreadyHappened keys on the full chromosome path, so each missing file is
                    // logged at most once even though this is hit on every load.
                    if (!AlreadyHappened.getInstance().alreadyHappened(chromosomePath)) {
                        NetUIxLoggerFactory.getLogger().chromosomeNotFound(chromosomePath);
                    }
                    chromosome = defaultChromosome;
                } else {
                    // no chromosome found, no default
                    chromosome = null;
                }
            }
        } catch (IOException e) {
            // Parse and validation failures from the processor arrive here as IOException and are
            // rethrown with the chromosome path and its source.
            String s = source.toString().toLowerCase();
            INetUIxExceptionTextFormatter f = NetUIxExceptionTextFormatterFactory.getFormatter();
            throw new LookAndFeelIOException(f.cantLoadChromosomeFile(chromosomePath, s), e);
        }

        if (debug.ON) {
            String s = source.toString().toLowerCase();
            debug.out("<--- Completed loading of " + s + " chromosome configuration for path: "
                + chromosomePath);
        }

        return chromosome;
    }

    /** load the WindowSkinDependencies */
    @SuppressWarnings("resource")
    private static void loadWindowSkinConfiguration(LookAndFeel laf, DependenciesLocator locator) {
        if (debug.ON) {
            debug.out("---> Loading window dependencies for path: " + locator.getLafDependenciesUri());
        }

        String source = locator.getLafDependenciesUri();
        // Only context-relative URIs starting with "/" are loaded. Anything else is logged and
        // skipped without an exception, so the look and feel gets no window dependencies.
        if (source.startsWith("/")) {
            // find the directory name
            String basePath = source.substring(0, source.lastIndexOf('/'));

            ServletContext servletContext = laf.getContext().getServletContext();
            try {

                WindowStreamProcessor processor = new WindowStreamProcessor(basePath, servletContext);
                WebAppResourceLoader resourceLoader = WebAppResourceLoader.Factory.getInstance();
                WindowConfiguration config = resourceLoader.getResource(source, servletContext, processor);
                if (config != null) {
                    config.configure(laf, locator);
                } else {
                    if (debug.ON) {
                        debug.out("Could not find window dependencies for path: " + source);
                    }
                    // A missing dependencies file is logged, not thrown; loading continues without
                    // it.
                    NetUIxLoggerFactory.getLogger().cantFindDependenciesFile(locator.getDefinitionLabel(),
                        source);
                }
            } catch (IOException e) {
                INetUIxExceptionTextFormatter f = NetUIxExceptionTextFormatterFactory.getFormatter();
                throw new LookAndFeelIOException(f.exceptionInitiatingDependencies(source), e);
            }
        } else {
            NetUIxLoggerFactory.getLogger().cantFindDependenciesFileSlash(locator.getDefinitionLabel(),
                source);
        }

        if (debug.ON) {
            debug.out("<--- Completed loading of window dependencies for path: " + locator.getLafDependenciesUri());
        }
    }

    /** Combines the path and name and resolves the resulting base path */
    private static String getBasePath(String path, String pathId, UIContext context) {
        // The name is combined first, and then the combined path is resolved against the context.
        String basePath = ConfigUtil.combinePaths(path, pathId);
        basePath = StructureTools.resolveBasePath(basePath, context);
        return basePath;
    }

    /** Sets the attribute if value is not blank. Same as {@link #setAttribute(TagImpl, String, XmlObject)}
     * but with extra flexibility for resolving the attribute value. */
    public static void setAttribute(TagImpl tag, String attrName, String value) {
        // Null tag, name or value is silently ignored. A value that is empty or whitespace after
        // trimming sets nothing and does not clear an existing attribute. For example, "  red " is
        // stored as "red".
        if (tag != null && attrName != null && value != null) {
            value = value.trim();
            if (value.length() > 0) {
                tag.setAttribute(attrName, value);
            }
        }
    }

    /** Sets the attribute if present in the source XML. If the attribute name is null or not present
     * in the source XML then no value is set for the attribute. Same as {@link #setAttribute(TagImpl, String, String)}
     * but does not leave to the caller the details of finding the attribute value from the source XML */
    public static void setAttribute(TagImpl tag, String attrName, XmlObject source) {
        // The same name is used to read from the XML and to set on the tag.
        String attrValue = getAttribute(attrName, source);
        setAttribute(tag, attrName, attrValue);
    }

    /**
     * Retrieves the value of the named attribute from the source XML object, if it exists.
     * @param attrName the name of the attribute to fetch from the source XML
     * @param source the XML to parse
     * @return the value of the attribute or null if the attribute does not exist in the source
     */
    public static String getAttribute(String attrName, XmlObject source) {
        String attrValue = null;
        if (attrName != null && source != null) {
            // The QName has no namespace, so only unqualified attributes in the source XML match.
            QName qName = new QName(attrName);
            XmlObject attr = source.selectAttribute(qName);
            if (attr != null) {
                attrValue = attr.newCursor().getTextValue();
            }
        }
        return attrValue;
    }
    
    public static String searchPathToString(String[] searchPath) {
    	String debugString = Arrays.toString(searchPath);
    	// Arrays.toString gives "[a, b]", and cutting the first and last characters leaves "a, b".
    	// An empty array gives "".
    	return debugString.substring(1, debugString.length() -1);
    }
    
    protected static String[] qualifySearchPath(String basePath, String[] unqualifiedPath) {
    	// The output has the same length and order as the input, so search priority is preserved.
    	// A null array throws NullPointerException.
    	String[] qualifiedPath = new String[unqualifiedPath.length];
    	for(int n = 0; n < unqualifiedPath.length; n++) {
    		qualifiedPath[n] = ConfigUtil.combinePaths(basePath, unqualifiedPath[n]);
    	}
    	return qualifiedPath;
    }
    
    public static boolean isRunningOnProducer(LookAndFeel laf) {
        // A null laf counts as not running on a producer.
        return laf != null && laf.isRunningOnProducer();
    }

    
    /**
     * Processes stream for skin.xml configuration file, returns instance of wrapper SkinConfiguration
     */
    protected static class SkinStreamProcessor implements StreamProcessor<SkinConfiguration> {

        private String basePath;
        private ServletContext context;

        public SkinStreamProcessor(String basePath, ServletContext context) {
            // These asserts only run when assertions are enabled. Otherwise null values are stored
            // unchecked.
            assert (basePath != null);
            assert (context != null);

            this.basePath = basePath;
            this.context = context;
        }

        /**
         * Loads configuration from XML input stream. Validates stream if validation is enabled.
         *
         * @param in the input stream to process
         * @param source path to the resource file to which the stream belongs
         * @return skin configuration from source
         */
        public SkinConfiguration process(InputStream in, String source) throws IOException {
            // load and initialize skinDoc
            SkinDocument skinDoc = null;
            try {
                // Parse errors are rethrown as an IOException carrying the XmlException as its
                // cause. This routes them through the callers' IOException handling as load
                // failures.
                skinDoc = SkinDocument.Factory.parse(in, XmlOptionsFactory.getStandardOptions());
            } catch (XmlException e) {
                IOException ioe = new IOException();
                ioe.initCause(e);
                throw ioe;
            }

            // validate, if necessary
            if (ValidationFlag.isValidationEnabled(context)) {
                // Validation runs only when the web app enables it. Otherwise a schema-invalid
                // document that parses is loaded as is.
                ArrayList<XmlError> validationErrors = new ArrayList<XmlError>();
                XmlOptions validationOptions = new XmlOptions();
                validationOptions.setErrorListener(validationErrors);

                boolean isValid = skinDoc.validate(validationOptions);
                if (!isValid) {
                    // The header is logged first and then every collected error, before throwing,
                    // so all problems in the file appear in the log rather than only the first.
                    NetUIxLoggerFactory.getLogger().errorLoadingSkinFile(source,
                        ContainerServicesFactory.getContainerServices().getWebappServices().getWebAppName(context));
                    for (XmlError err : validationErrors) {
                        NetUIxLoggerFactory.getLogger().validationError(err.getMessage());
                    }
                    throw new IOException(NetUIxExceptionTextFormatterFactory.getFormatter().invalidSkinXml());
                }
            }

            // create new skin configuration and return
            SkinConfiguration config = new SkinConfiguration(basePath, context);
            config.load(skinDoc);
            return config;
        }
    }
    
    /**
     * Processes stream for legacy skin.properties files, merging in skin_custom.properties if present.
     */
    private static class LegacySkinStreamProcessor implements StreamProcessor<SkinConfig> {

        private String basePath;
        private ServletContext context;

        public LegacySkinStreamProcessor(String basePath, ServletContext context) {
            assert (basePath != null);
            assert (context != null);

            this.basePath = basePath;
            this.context = context;
        }

        public SkinConfig process(InputStream in, String path) throws IOException {
            Properties skinProperties = new Properties();
            // skin.properties is read with Properties.load, which decodes the stream as
            // ISO-8859-1.
            skinProperties.load(in);

            // now, load the custom properties if nec.
            String customSkinPropFile =
                ConfigUtil.combinePaths(basePath, SKIN_PROPERTY_RESOURCE_NAME_CUSTOM);

            
            // This stream is opened here rather than by the loader, so it is closed in the finally
            // block below.
            InputStream customIn = WebAppResourceLoader.Factory.getInstance().getResource(customSkinPropFile, context);
            if (customIn != null) {
                try {
                    // The base properties become defaults, so keys in skin_custom.properties
                    // override them and missing keys fall back to skin.properties. The fallback
                    // works only through getProperty and propertyNames lookups, not through Map
                    // methods such as get.
                    Properties customProfs = new Properties(skinProperties);
                    customProfs.load(customIn);
                    skinProperties = customProfs;
                } finally {
                    try {
                        customIn.close();
                    } catch (IOException ignore) {
                        if (debug.ON) {
                            debug.out("Error closing input stream for properties file", ignore);
                        }
                    }
                }
            }

            SkinConfig config = new SkinConfig(basePath, context);
            config.load(skinProperties);
            return config;
        }
    }
    
    /**
     * Processes stream for xml configuration files, returns instance of wrapper ChromosomeConfiguration
     */
    protected static class ChromosomeStreamProcessor implements StreamProcessor<ChromosomeConfiguration> {

        private String name;
        private Source source;
        private ChromosomeImpl defaultChromosome;
        private ServletContext context;

        public ChromosomeStreamProcessor(String name, Source source,
                ChromosomeImpl defaultChromosome, ServletContext context) {
            
            // The servlet context is not asserted here. It is used only when validation is
            // checked.
            assert name != null;
            assert source != null;

            this.name = name;
            this.source = source;
            this.defaultChromosome = defaultChromosome;
            this.context = context;
        }

        /**
         * Load and validate as needed.
         */
        public ChromosomeConfiguration process(InputStream in, String path) throws IOException {
            // load and initialize chromosomeDoc
            ChromosomeDocument chromosomeDoc = null;
            try {
                // Chromosome XML errors are wrapped the same way as skin XML errors, so
                // loadChromosomeOverride reports them as LookAndFeelIOException.
                chromosomeDoc = ChromosomeDocument.Factory.parse(in, XmlOptionsFactory.getStandardOptions());
            } catch (XmlException e) {
                IOException ioe = new IOException();
                ioe.initCause(e);
                throw ioe;
            }

            // validate, if necessary
            if (ValidationFlag.isValidationEnabled(context)) {
                ArrayList<XmlError> errors = new ArrayList<XmlError>();
                XmlOptions options = new XmlOptions();
                options.setErrorListener(errors);
                boolean isValid = chromosomeDoc.validate(options);
                if (!isValid) {
                    NetUIxLoggerFactory.getLogger().errorLoadingChromosomeFile(path,
                        ContainerServicesFactory.getContainerServices().getWebappServices().getWebAppName(context));
                    for (XmlError err : errors) {
                        NetUIxLoggerFactory.getLogger().validationError(err.getMessage());
                    }
                    throw new IOException(NetUIxExceptionTextFormatterFactory.getFormatter().invalidChromosomeXml());
                }
            }

            // create chromosome configuration and return
            ChromosomeConfiguration config = new ChromosomeConfiguration(source);
            config.load(name, chromosomeDoc, defaultChromosome);
            return config;
        }
    }
      
    /**
     * Processes stream for xml configuration files, returns instance of wrapper WindowConfiguration
     */
    protected static class WindowStreamProcessor implements StreamProcessor<WindowConfiguration> {

        private String basePath;
        private ServletContext context;

        public WindowStreamProcessor(String basePath, ServletContext context) {
            assert basePath != null;
            assert context != null;
            this.basePath = basePath;
            this.context = context;
        }

        /**
         * Load and validate as needed. Throws an IOException if validation fails.
         */
        public WindowConfiguration process(InputStream in, String path) throws IOException {
            // load and initialize windowDocument
            WindowDocument windowDocument = null;
            try {
                // A dependencies parse error becomes an IOException and surfaces as a
                // LookAndFeelIOException in loadWindowSkinConfiguration.
                windowDocument = WindowDocument.Factory.parse(in, XmlOptionsFactory.getStandardOptions());
            } catch (XmlException e) {
                IOException ioe = new IOException();
                ioe.initCause(e);
                throw ioe;
            }

            // validate, if necessary
            if (ValidationFlag.isValidationEnabled(context)) {
                ArrayList<XmlError> validationErrors = new ArrayList<XmlError>();
                XmlOptions options = new XmlOptions();
                options.setErrorListener(validationErrors);

                boolean valid = windowDocument.validate(options);
                if (!valid) {
                    NetUIxLoggerFactory.getLogger().errorLoadingDependenciesFile(path,
                        ContainerServicesFactory.getContainerServices().getWebappServices().getWebAppName(context));
                    for (XmlError err : validationErrors) {
                        NetUIxLoggerFactory.getLogger().validationError(err.getMessage());
                    }
                    throw new IOException(NetUIxExceptionTextFormatterFactory.getFormatter().invalidDependenciesFile());
                }
            }

            // create new window configuration and return
            WindowConfiguration config = new WindowConfiguration(basePath, context);
            config.load(windowDocument);
            return config;
        }
    }

    /**
     * Processes stream for skeleton.xml configuration file, returns instance of wrapper SkeletonConfiguration
     */
    protected static class SkeletonStreamProcessor implements StreamProcessor<SkeletonConfiguration> {

        private String basePath;
        private ServletContext context;

        public SkeletonStreamProcessor(String basePath, ServletContext context) {
            assert (basePath != null);
            assert (context != null);
            this.basePath = basePath;
            this.context = context;
        }

        /**
         * Loads configuration from XML input stream. Validates stream if validation is enabled.
         *
         * @param in the input stream to process
         * @param source path to the resource file to which the stream belongs
         * @return skeleton configuration from source
         */
        public SkeletonConfiguration process(InputStream in, String source) throws IOException {

            // load and initialize skeletonDoc
            SkeletonDocument skeletonDoc = null;
            try {
                // Skeleton XML parse errors are wrapped in IOException, so a broken skeleton.xml
                // stops loading instead of falling back to skeleton.properties.
                skeletonDoc = SkeletonDocument.Factory.parse(in, XmlOptionsFactory.getStandardOptions());
            } catch (XmlException e) {
                IOException ioe = new IOException();
                ioe.initCause(e);
                throw ioe;
            }

            // validate, if necessary
            if (ValidationFlag.isValidationEnabled(context)) {
                ArrayList<XmlError> validationErrors = new ArrayList<XmlError>();
                XmlOptions validationOptions = new XmlOptions();
                validationOptions.setErrorListener(validationErrors);

                boolean isValid = skeletonDoc.validate(validationOptions);
                if (!isValid) {
                    NetUIxLoggerFactory.getLogger().errorLoadingSkeletonFile(source,
                        ContainerServicesFactory.getContainerServices().getWebappServices().getWebAppName(context));
                    for (XmlError err : validationErrors) {
                        NetUIxLoggerFactory.getLogger().validationError(err.getMessage());
                    }
                    throw new IOException(NetUIxExceptionTextFormatterFactory.getFormatter().invalidSkeletonXml());
                }
            }

            // create skeleton configuration, load, and return
            SkeletonConfiguration config = new SkeletonConfiguration(basePath, context);
            config.load(skeletonDoc);
            return config;
        }
    }

    /**
     * The legacy skeleton processor needs no servlet context: it does no validation and reads no
     * secondary file.
     */
    private static class LegacySkeletonStreamProcessor implements
            StreamProcessor<SkeletonConfig> {

        private String basePath;

        public LegacySkeletonStreamProcessor(String basePath) {
            assert (basePath != null);
            this.basePath = basePath;
        }

        public SkeletonConfig process(InputStream in, String source) throws IOException {
            Properties skeletonProperties = new Properties();
            // skeleton.properties is decoded as ISO-8859-1 by Properties.load. Unlike skins, there
            // is no custom file merged in.
            skeletonProperties.load(in);

            SkeletonConfig config = new SkeletonConfig(basePath);
            config.load(skeletonProperties);
            return config;
        }

    }

}
