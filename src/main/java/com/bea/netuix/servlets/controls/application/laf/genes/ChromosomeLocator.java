package com.bea.netuix.servlets.controls.application.laf.genes;

import com.bea.netuix.laf.genes.Chromosome;
import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.controls.application.Theme;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Instances of this class store information that can be used to locate a specific
 * {@link Chromosome} - if not necessarily a specific Skin or Skeleton {@link Chromosome} then at least
 * a specific selected one and a specific theme if necessary.</p>
 *
 * <p>The intention is that this class be used when unsure whether a given {@link Chromosome}
 * belongs to the Skin or the Skeleton, or both.  That is, it is intended for use in scenarios
 * dealing with shared Skin/Skeleton resources or intermixed Skin/Skeleton resources.</p>
 *
 */
public class ChromosomeLocator {
    /**
     * Defines the two potential sources for a given chromosome.
     */
    public static enum Source {
        /**
         * The chromosome belongs to the Skeleton.
         */
    			SKELETON,

        /**
         * The chromosome belongs to the Skin.
         */
    			SKIN
    }
    
    /**
     * This is a convenience - if no theme is set, it's often easier to deal with a single
     * pre-created instance referencing the Skeleton.
     */
    public static final ChromosomeLocator SKELETON_INSTANCE = new ChromosomeLocator(Source.SKELETON);
    
    /**
     * This is a convenience - if no theme is set, it's often easier to deal with a single
     * pre-created instance referencing the Skin.
     */
    public static final ChromosomeLocator SKIN_INSTANCE = new ChromosomeLocator(Source.SKIN);
    
    /**
     * Fixed at construction. The two-argument constructor asserts it is non-null, so getChromosome
     * always takes one of the two switch branches.
     */
    private Source source;
    private String themeName;
    
    /**
     * Constructs a new locator with the given Skin/Skeleton source and a null theme name.
     * @param source the source of the chromosome (Skin or Skeleton)
     */
    public ChromosomeLocator(Source source) {
        // A null theme name makes getChromosome read the look and feel's own selected chromosomes
        // instead of those of a named theme.
        this(source, null);
    }
    
    /**
     * Constructs a new locator with the given Skin/Skeleton source and theme name.
     * @param source the source of the chromosome (Skin or Skeleton)
     * @param themeName the name of the theme, if necessary
     */
    public ChromosomeLocator(Source source, String themeName) {
        assert source != null;
        this.source = source;
        this.themeName = themeName;
    }
    
    /**
     * Returns a what source Skin/Skeleton source this locator references.
     * 
     * @return the source (Skin/Skeleton) specified for this locator
     */
    public Source getSource() {
        return this.source;
    }
    
    /**
     * Returns what theme name this locator references, if any.
     * 
     * @return the theme name specified for this locator
     */
    public String getThemeName() {
        return this.themeName;
    }
    
    /**
     * Performs the work of figuring out which chromosome (Skin/Skeleton and theme) that this 
     * locator points to for the given servlet request.
     * 
     * @param request the servlet request to operate on
     * @return the {@link Chromosome} that corresponds to this locator and the current request
     */
    public Chromosome getChromosome(HttpServletRequest request) {
        Chromosome retVal = null;
        // The result stays null when the request has no look and feel, or when the named theme is
        // not found.
        LookAndFeel laf = LookAndFeel.getLookAndFeel(request);
        if (null != laf) {
            // With no theme name, the look and feel's current selection decides which chromosome
            // is returned.
            if (null == themeName) {
                switch(source) {
                    case SKELETON:
                        retVal = laf.getSelectedSkeletonChromosome();
                        break;
                    case SKIN:
                        retVal = laf.getSelectedSkinChromosome();
                        break;
                }
            }
            else {
                // The theme is looked up by name for this request. If no theme has that name, the
                // method returns null instead of falling back to the look and feel's selection.
                Theme theme = laf.getRenderingTheme(themeName);
                if (null != theme) {
                    switch(source) {
                        case SKELETON:
                            retVal = theme.getSelectedSkeletonChromosome();
                            break;
                        case SKIN:
                            retVal = theme.getSelectedSkinChromosome();
                            break;
                    }
                }
            }
        }
        return retVal;
    }
}
