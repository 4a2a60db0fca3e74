package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.laf.RenderFormat;
import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.controls.application.Theme;
import com.bea.netuix.servlets.controls.application.laf.render.ComponentRenderDependenciesRenderer;
import com.bea.netuix.servlets.controls.application.laf.render.HtmlFamilyRenderer;
import com.bea.netuix.servlets.controls.util.ConfigUtil;
import com.bea.netuix.servlets.controls.util.SearchUtil;
import com.bea.p13n.util.debug.Debug;

import java.util.Properties;

/**
 * A class for reading in skeleton configuration information from a skeleton
 * properties file.
 * @deprecated see {@link SkeletonConfiguration}
 */
@Deprecated
public class SkeletonConfig {

    private static final Debug debug = Debug.getInstance(SkeletonConfig.class);

    /**
     * Built once at class load and shared by every Look and Feel or theme configured with
     * defaults.
     */
    private static final RendererFactory DEFAULT_RENDER_FACTORY =
            ConfigurationTools.newRendererFactory(ControlRenderer.DEFAULT_SEARCH_PATH);

    private static final RenderFormat DEFAULT_RENDER_FORMAT =
            ConfigurationTools.getDefaultRenderFormat();
    /**
     * One instance is handed to every Look and Feel configured here, so a change made through one
     * affects all.
     */
    private static final ContentTypeOverrides DEFAULT_CONTENT_TYPE_OVERRIDES =
            new ContentTypeOverrides();
    private static final ComponentRenderDependenciesRenderer DEFAULT_CRD_RENDERER =
            new HtmlFamilyRenderer();

    private String basePath;
    private RendererFactory rendererFactory;
    private RenderDependenciesPaths renderDependenciesPaths;

    /**
     * SkeletonConfig constructor. Instantiates a SkeletonConfig with the given
     * path.
     *
     *
     * @param basePath The base path for the skeleton.
     */
    public SkeletonConfig(final String basePath) {
        // Checked only when assertions are enabled.
        assert basePath != null;

        this.basePath = basePath;
        // Built once per instance, so configure hands the same paths object to every configurable.
        // configureCommonDefaults builds a new one per call.
        this.renderDependenciesPaths = new RenderDependenciesPaths(basePath);
    }

    /**
     * Configures a <code>LookAndFeel</code> object using the internal defaults
     * of this class.
     *
     *
     * @param laf      The {@link LookAndFeel} being initialized.
     * @param basePath The base path for the skeleton.
     */
    public static void configureDefaults(final LookAndFeel laf, final String basePath) {
        laf.setRenderFormat(DEFAULT_RENDER_FORMAT);
        laf.setContentTypeOverrides(DEFAULT_CONTENT_TYPE_OVERRIDES);
        laf.setCrdRenderer(DEFAULT_CRD_RENDERER);
        configureCommonDefaults(laf, basePath);

        if (debug.ON) {
            debug.out("Skeleton initialization complete: " + basePath + " (internal defaults)");
        }
    }

    /**
     * Configures a <code>Theme</code> object using the internal defaults
     * of this class.
     *
     * @param theme The <code>Theme</code> being initialized.
     * @param basePath The base path for the skeleton.
     */
    public static void configureDefaults(final Theme theme, final String basePath) {
        // Themes get only the renderer factory and render dependencies paths. Render format,
        // content type overrides and the component render dependencies renderer stay untouched.
        configureCommonDefaults(theme, basePath);

        if (debug.ON) {
            debug.out("Theme skeleton initialization complete: " + basePath + " (internal defaults)");
        }
    }

    protected static void configureCommonDefaults(final LookAndFeelConfigurable configurable,
                                                  final String basePath) {

        configurable.setRendererFactory(DEFAULT_RENDER_FACTORY);
        configurable.setSkeletonRenderDependenciesPaths(new RenderDependenciesPaths(basePath));
    }

    /**
     * Configures a <code>LookAndFeel</code> object using the data read in from
     * a previous call to load().
     * <p/>
     * NOTE: You must call {@link #load(Properties)} before using this method.
     *
     *
     * @param laf The <code>LookAndFeel</code> being initialized.
     */
    public void configure(final LookAndFeel laf) {
        laf.setRenderFormat(DEFAULT_RENDER_FORMAT);
        laf.setContentTypeOverrides(DEFAULT_CONTENT_TYPE_OVERRIDES);
        laf.setCrdRenderer(DEFAULT_CRD_RENDERER);
        configureCommon(laf);

        if (debug.ON) {
            debug.out("Skeleton initialization complete: " + ConfigUtil.combinePaths(basePath, "skeleton.properties"));
        }
    }

    /**
     * Configures a <code>Theme</code> object using the data read in from
     * a previous call to load().
     * <p/>
     * NOTE: You must call {@link #load(Properties)} before using this method.
     *
     * @param theme The <code>Theme</code> being initialized.
     */
    public void configure(final Theme theme) {
        configureCommon(theme);

        if (debug.ON) {
            debug.out("Theme skeleton initialization complete: "
                    + ConfigUtil.combinePaths(basePath, "skeleton.properties"));
        }
    }

    protected void configureCommon(final LookAndFeelConfigurable configurable) {
        // rendererFactory stays null until load runs, so configuring before load passes null.
        configurable.setRendererFactory(rendererFactory);
        configurable.setSkeletonRenderDependenciesPaths(renderDependenciesPaths);
    }

    /**
     * Reads configuration information from the given <code>Properties</code>.
     *
     *
     * @param skeleton Skeleton configuration information.
     */
    public void load(final Properties skeleton) {
        String[] searchPath;
        String searchPathProperty = skeleton.getProperty("jsp.search.path");
        // Without jsp.search.path the default search path is used unqualified. A given value is
        // parsed and each element qualified against basePath.
        if (searchPathProperty != null) {
            searchPath = SearchUtil.parsePathString(searchPathProperty);
            searchPath = ConfigurationTools.qualifySearchPath(basePath, searchPath);
        }
        else {
            searchPath = ControlRenderer.DEFAULT_SEARCH_PATH;
        }
        this.rendererFactory = ConfigurationTools.newRendererFactory(searchPath);
    }

}
