/*
 * Reads a skin XML document, held as XMLBeans objects, into an image search path, a default
 * skeleton id and path, and render and script dependencies, then applies them to a
 * LookAndFeelConfigurable through the overridden base-class hooks. load must run before
 * configuration; otherwise the images path stays at the LookAndFeel default and both skeleton
 * defaults stay null. The render and script dependencies are parsed by BaseConfiguration.load and
 * handed back to configureDependencies. Chromosome loading is delegated to the skin variants in
 * ConfigurationTools.
 */
package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.laf.genes.Chromosome;
import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.controls.application.laf.genes.ChromosomeImpl;
import com.bea.netuix.servlets.controls.application.laf.xbeans.ImagesType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.SearchPathType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.SkinDocument;
import com.bea.netuix.servlets.controls.application.laf.xbeans.SkinType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.TargetSkeletonType;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;

import javax.servlet.ServletContext;

public class SkinConfiguration extends BaseConfiguration {
    private static final Debug debug = Debug.getInstance(SkinConfiguration.class);

    /**
     * The relative base skin images search path
     */
    private String[] relativeBaseSkinImagesSearchPath =
        LookAndFeel.DEFAULT_RELATIVE_SKIN_IMAGES_BASE_PATH;

    /**
     * Null unless the document has a target-skeleton section; configureCommon trims it in place.
     */
    private String defaultSkeletonId;

    private String defaultSkeletonPath;

    /**
     * Constructs an instance of SkinConfiguration.
     *
     * @param baseSkinPath
     *            The web-application relative path to search in
     * @param context
     *            The ServletContext for this web-application
     */
    public SkinConfiguration(String baseSkinPath, ServletContext context) {
        super(baseSkinPath, context);
    }

    @Override
    protected void configureCommon(LookAndFeelConfigurable configurable) {
        if (debug.ON) {
            debug.out("Skin configuration beginning");
        }

        // Holds the LookAndFeel default unless readImagesSection replaced it with a non-null path
        // element array.
        configurable.setRelativeBaseSkinImagesSearchPath(
                relativeBaseSkinImagesSearchPath);

        configurable.setSkinRenderDependenciesPaths(getRenderDependenciesPaths());


        // Fills in the skeleton only when the configurable has none yet. A blank value is skipped
        // after trimming, so "  " becomes "" and sets nothing.
        if (!configurable.isSkeletonSet() &&
                defaultSkeletonId != null) {

            // The trimmed value is written back to the field, so any later call works with the
            // trimmed string.
            defaultSkeletonId = defaultSkeletonId.trim();
            if (defaultSkeletonId.length() > 0) {
                configurable.setSkeleton(
                        defaultSkeletonId);
            }
        }

        if (!configurable.isSkeletonPathSet() &&
                defaultSkeletonPath != null) {

            defaultSkeletonPath = defaultSkeletonPath.trim();
            if (defaultSkeletonPath.length() > 0) {
                configurable.setSkeletonPath(
                        defaultSkeletonPath);
            }
        }

        if (debug.ON) {
            debug.out("Skin configuration complete");
        }

        // The chromosome name comes from the configurable, and the inherited selectChromosome
        // turns it into the instance that is stored back on it.
        String chromosomeName = configurable.getSkinChromosome();
        Chromosome chromosome = selectChromosome(configurable, chromosomeName);
        configurable.setSelectedSkinChromosome(chromosome);
    }

    @Override
    protected void configureDependencies(LookAndFeelConfigurable configurable,
                                         ComponentRenderDependencies renderDependencies,
                                         ScriptDependencies scriptDependencies) {

        configurable.setSkinRenderDependencies(renderDependencies);
        configurable.setSkinScriptDependencies(scriptDependencies);
    }

    /**
     * Marks chromosomes handled by this configuration as coming from the skin.
     */
    @Override
    protected Chromosome.Source getChromosomeSource() {
        return Chromosome.Source.SKIN;
    }

    @Override
    protected ChromosomeImpl loadChromosomeDefault(LookAndFeelConfigurable configurable) {
        return ConfigurationTools.loadSkinChromosomeDefault(configurable);
    }

    /**
     * The override is built from the default chromosome passed in, so the default must be loaded
     * first.
     */
    @Override
    protected Chromosome loadChromosomeOverride(LookAndFeelConfigurable configurable,
                                                ChromosomeImpl defaultChromosome) {

        return ConfigurationTools.loadSkinChromosomeOverride(configurable, defaultChromosome);
    }

    /**
     * Unwraps the root skin element and reads it, passing on any IOException.
     */
    void load(SkinDocument skin) throws IOException {
        read(skin.getSkin());
    }

    private void read(SkinType skinXBean) throws IOException {
        // Each optional section is read only if present, so an absent section leaves its defaults
        // untouched.
        if (skinXBean.isSetImages()) {
            readImagesSection(skinXBean.getImages());
        }

        if (skinXBean.isSetTargetSkeleton()) {
            readTargetSkeletonSection(skinXBean.getTargetSkeleton());
        }

        // Load render-dependencies and script-dependencies
        super.load(skinXBean.getRenderDependencies(), skinXBean.getScriptDependencies());
    }

    private void readImagesSection(ImagesType imagesXBean) {
        SearchPathType path = imagesXBean.getSearchPath();

        String[] relativeBaseImagesPath = path.getPathElementArray();
        // A null array keeps the current path. An empty but non-null array replaces it.
        if (relativeBaseImagesPath != null) {
            relativeBaseSkinImagesSearchPath = relativeBaseImagesPath;
        }
    }

    private void readTargetSkeletonSection(TargetSkeletonType targetSkeletonXBean) {
        // Either value may be null if the element lacks it, and configureCommon then leaves that
        // setting alone.
        defaultSkeletonId   = targetSkeletonXBean.getSkeletonId();
        defaultSkeletonPath = targetSkeletonXBean.getSkeletonPath();
    }
}
