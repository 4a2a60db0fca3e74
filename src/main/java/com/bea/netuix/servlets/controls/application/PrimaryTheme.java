package com.bea.netuix.servlets.controls.application;

import com.bea.netuix.laf.genes.Chromosome;
import com.bea.netuix.servlets.controls.application.laf.RenderDependenciesPaths;

/**
 * Provides special behavior for the primary theme.
 */
public class PrimaryTheme extends Theme {

    /**
     * Name assigned to every primary theme by the constructor.
     */
    public static final String PRIMARY_THEME_NAME = "";
    private static final String TAG_NAME = "application:primaryTheme";

    /**
     * The associated LookAndFeel.
     */
    private LookAndFeel laf;

    /**
     * Constructs a <code>PrimaryTheme</code> associated with the specified laf.
     *
     * @param laf the associated LookAndFeel.
     */
    protected PrimaryTheme(LookAndFeel laf) {
        super(TAG_NAME);
        // Checked only when assertions are enabled. Otherwise a null look-and-feel fails at the
        // first delegating call.
        assert laf != null;
        this.laf = laf;
        // Every primary theme gets the same name, regardless of the look-and-feel.
        setName(PRIMARY_THEME_NAME);
        // The primary theme is never shown as a selectable theme.
        setVisible(false);
    }

    /**
     * Returns the path the folder that contains the base skeletons.
     *
     * @return the path the folder that contains the base skeletons
     */
    public String getThemeSkeletonPath() {
        // Paths come from the look-and-feel's base folders, not from a theme-specific folder.
        return this.laf.getBaseSkeletonPath();
    }

    /**
     * Returns the path the folder that contains the base skins.
     *
     * @return the path the folder that contains the base skins
     */
    public String getThemeSkinPath() {
        return this.laf.getBaseSkinPath();
    }

    /**
     * Returns the theme's skeleton render dependencies paths.
     *
     * @return the theme's skeleton render dependencies paths
     */
    public RenderDependenciesPaths getSkeletonRenderDependenciesPaths() {
        // Render dependency paths are the look-and-feel's own, so the primary theme adds none of
        // its own.
        return this.laf.getSkeletonRenderDependenciesPaths();
    }

    /**
     * Returns the theme's skin render dependencies paths.
     *
     * @return the theme's skin render dependencies paths
     */
    public RenderDependenciesPaths getSkinRenderDependenciesPaths() {
        return this.laf.getSkinRenderDependenciesPaths();
    }

    /**
     * Does nothing for the primary theme.
     */
    protected void init() {
    }

    /**
     * Does nothing for the primary theme.
     */
    public void preRender() {
    }

    /**
     * Returns the skeleton chromosome for the theme.
     *
     * @returns the skeleton chromosome for the theme.
     */
    public Chromosome getSelectedSkeletonChromosome() {
        // Chromosomes are read from the look-and-feel on every call, so they follow its current
        // selection.
        return this.laf.getSelectedSkeletonChromosome();
    }

    /**
     * Returns the skin chromosome for the theme.
     *
     * @returns the skin chromosome for the theme.
     */
    public Chromosome getSelectedSkinChromosome() {
        return this.laf.getSelectedSkinChromosome();
    }

    /**
     * Does nothing for the primary theme.
     */
    protected void renderSetup() {
    }

    /**
     * Returns the associated look-and-feel.
     *
     * @return the associated look-and-feel
     */
    public LookAndFeel getLookAndFeel() {
        return this.laf;
    }
}
