/*
 * Builds a look and feel's skeleton settings from a skeleton descriptor XBean and hands them to
 * look and feel and theme configurables. The load entry point reads the render format, the
 * renderer search path and the render and script dependencies into instance fields. The overridden
 * hooks then copy those fields onto the object being configured. Until load has run, the fields
 * are null, so the hooks would pass nulls along.
 */
package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.laf.RenderFormat;
import com.bea.netuix.laf.genes.Chromosome;
import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.controls.application.laf.genes.ChromosomeImpl;
import com.bea.netuix.servlets.controls.application.laf.render.ComponentRenderDependenciesRenderer;
import com.bea.netuix.servlets.controls.application.laf.render.HtmlFamilyRenderer;
import com.bea.netuix.servlets.controls.application.laf.xbeans.ContentTypeOverrideType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.ContentTypeOverridesType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.CustomHtmlType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.CustomXhtmlType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.RenderFormatType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.RenderStrategyType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.SearchPathType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.SkeletonDocument;
import com.bea.netuix.servlets.controls.application.laf.xbeans.SkeletonType;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.ServletContext;

/**
 * Default implementation of skeleton configuration based on the skeleton
 * descriptor XBean.
 */
public class SkeletonConfiguration extends BaseConfiguration {

    private static final Debug debug = Debug.getInstance(SkeletonConfiguration.class);

    /**
     * Each of these four fields is assigned only by read or readRenderFormat. Each is then passed
     * on unchanged by the configure hooks.
     */
    private RenderFormat renderFormat;
    private ContentTypeOverrides contentTypeOverrides;
    private RendererFactory rendererFactory;
    private ComponentRenderDependenciesRenderer componentRenderDependenciesRenderer;

    /**
     * Creates a new instance.
     *
     *
     * @param baseSkeletonPath The skeleton base path. Must not be <code>null</code>.
     * @param context The servlet context.
     */
    public SkeletonConfiguration(final String baseSkeletonPath, ServletContext context) {
        // The superclass constructor has to run first, so these asserts only check the path after
        // the base has stored it. They also only run when assertions are enabled.
        super(baseSkeletonPath, context);

        assert baseSkeletonPath != null;
        assert baseSkeletonPath.trim().length() > 0;
    }

    @Override
    protected void configureLookAndFeel(final LookAndFeel lookAndFeel) {
        // Render format, content type overrides and the dependencies renderer go only to a
        // LookAndFeel. configureCommon, by contrast, accepts any configurable, such as a theme.
        lookAndFeel.setRenderFormat(renderFormat);
        lookAndFeel.setContentTypeOverrides(contentTypeOverrides);
        lookAndFeel.setCrdRenderer(componentRenderDependenciesRenderer);
    }

    @Override
    protected void configureCommon(final LookAndFeelConfigurable configurable) {
        configurable.setRendererFactory(rendererFactory);
        // The render dependencies paths are taken from the base class, built from the skeleton
        // base path given to the constructor.
        configurable.setSkeletonRenderDependenciesPaths(getRenderDependenciesPaths());

        // Extract chromosome
        String chromosomeName = configurable.getSkeletonChromosome();
        // The configurable names its own chromosome. The selected result is stored back on it, so
        // it must be configured before this step runs.
        Chromosome chromosome = selectChromosome(configurable, chromosomeName);
        configurable.setSelectedSkeletonChromosome(chromosome);
    }

    @Override
    protected void configureDependencies(final LookAndFeelConfigurable configurable,
                                         final ComponentRenderDependencies renderDependencies,
                                         final ScriptDependencies scriptDependencies) {
        configurable.setSkeletonRenderDependencies(renderDependencies);
        configurable.setSkeletonScriptDependencies(scriptDependencies);
    }

    @Override
    protected Chromosome.Source getChromosomeSource() {
        // Marks chromosomes loaded by this configuration as coming from the skeleton. The default
        // and override loaders below use the skeleton-specific tools for the same reason.
        return Chromosome.Source.SKELETON;
    }

    @Override
    protected ChromosomeImpl loadChromosomeDefault(final LookAndFeelConfigurable configurable) {
        return ConfigurationTools.loadSkeletonChromosomeDefault(configurable);
    }

    @Override
    protected Chromosome loadChromosomeOverride(LookAndFeelConfigurable configurable,
                                                ChromosomeImpl defaultChromosome) {
        return ConfigurationTools.loadSkeletonChromosomeOverride(configurable, defaultChromosome);
    }

    /**
     * Loads the specified Skeleton Type XBean into the NetUIx configuration
     * framework.
     *
     * @param skeleton The XBean to load into NetUIx.
     * @throws java.io.IOException
     */
    void load(SkeletonDocument skeleton) throws IOException {
        read(skeleton.getSkeleton());
    }

    private void read(SkeletonType skeletonXBean) throws IOException {
        readRenderFormat(skeletonXBean.getRenderFormat());
        // When the descriptor has no render strategy, renderers are looked up in
        // ControlRenderer.DEFAULT_SEARCH_PATH.
        if (skeletonXBean.isSetRenderStrategy()) {
            readRenderStrategy(skeletonXBean.getRenderStrategy());
        } else {
            this.rendererFactory =
                    ConfigurationTools.newRendererFactory(ControlRenderer.DEFAULT_SEARCH_PATH);
        }
        // Render and script dependencies are loaded only after the format and renderer factory are
        // set. An IOException from here leaves those earlier fields already assigned.
        super.load(skeletonXBean.getRenderDependencies(), skeletonXBean.getScriptDependencies());
    }

    private void readRenderFormat(RenderFormatType renderFormatXBean) {
        // The first present choice wins: preset, then HTML, then XHTML, then the default format.
        // The preset's string form must be a name PresetRenderFormat.valueOf accepts.
        if (renderFormatXBean.isSetPreset()) {
            String preset = renderFormatXBean.getPreset().toString();
            this.renderFormat = PresetRenderFormat.valueOf(preset);
        } else if (renderFormatXBean.isSetHtml()) {
            CustomHtmlType html = renderFormatXBean.getHtml();
            CustomRenderFormat customRenderFormat = new CustomRenderFormat();
            customRenderFormat.setType(RenderFormat.Type.HTML);
            // HTML uses the uppercase doctype name "HTML", while XHTML below uses lowercase
            // "html".
            customRenderFormat.setDoctypeName("HTML");

            String publicId = html.getDoctypePublicId();
            customRenderFormat.setDoctypePublicId(publicId);

            // For HTML the system id is optional, while XHTML sets its system id unconditionally.
            if (html.isSetDoctypeSystemId()) {
                String systemId = html.getDoctypeSystemId();
                customRenderFormat.setDoctypeSystemId(systemId);
            }

            this.renderFormat = customRenderFormat;
        } else if (renderFormatXBean.isSetXhtml()) {
            CustomXhtmlType xhtml = renderFormatXBean.getXhtml();
            CustomRenderFormat customRenderFormat = new CustomRenderFormat();
            customRenderFormat.setType(RenderFormat.Type.XHTML);
            customRenderFormat.setDoctypeName("html");

            String publicId = xhtml.getDoctypePublicId();
            customRenderFormat.setDoctypePublicId(publicId);

            String systemId = xhtml.getDoctypeSystemId();
            customRenderFormat.setDoctypeSystemId(systemId);

            String namespaceUri = xhtml.getNamespaceUri();
            customRenderFormat.setNamespaceUri(namespaceUri);

            if (xhtml.isSetSchemaSystemId()) {
                String schemaSystemId = xhtml.getSchemaSystemId();
                customRenderFormat.setSchemaSystemId(schemaSystemId);
            }

            this.renderFormat = customRenderFormat;
        } else {
            this.renderFormat = ConfigurationTools.getDefaultRenderFormat();
        }

        // The same HtmlFamilyRenderer is used whichever format branch was taken.
        this.componentRenderDependenciesRenderer = new HtmlFamilyRenderer();

        // A fresh overrides object is created on every read, so reading again drops any overrides
        // from an earlier read.
        this.contentTypeOverrides = new ContentTypeOverrides();
        if (renderFormatXBean.isSetContentTypeOverrides()) {
            ContentTypeOverridesType overrides = renderFormatXBean.getContentTypeOverrides();
            ContentTypeOverrideType[] overridesArray = overrides.getOverrideArray();
            for (ContentTypeOverrideType override : overridesArray) {
                String classification = override.getClassification();
                String overrideContentType = override.getContentType().toString();
                // The override's content type string is mapped to its canonical
                // RenderableContentType before being registered under its classification.
                RenderableContentType contentType = RenderableContentType.canonicalValueOf(overrideContentType);
                contentTypeOverrides.addOverride(classification, contentType);
            }
        }
    }

    private void readRenderStrategy(RenderStrategyType renderStrategyXBean) {
        SearchPathType searchPathXBean = renderStrategyXBean.getSearchPath();
        String[] searchPath = searchPathXBean.getPathElementArray();
        // Each search path element is qualified against the skeleton base path before the renderer
        // factory is built from it.
        searchPath = ConfigurationTools.qualifySearchPath(getBasePath(), searchPath);

        if (debug.ON) {
            debug.out("Search path: " + Arrays.toString(searchPath));
        }

        this.rendererFactory = ConfigurationTools.newRendererFactory(searchPath);
    }

}
