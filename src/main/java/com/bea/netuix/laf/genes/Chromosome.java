package com.bea.netuix.laf.genes;

import java.io.Serializable;
import java.util.Set;

/**
 * Chromosome is a collection of directives that specify what values should
 * be rendered to the page. Values for Genes are specified by Mutators.
 * <p>
 * Chromosomes are used by the UI framework to render the look and feel values
 * for its control.
 */
public interface Chromosome extends Serializable, ValueProvider {
    public static final String DEFAULT_NAME = "default";

    /**
     * Which look and feel metadata file declared the chromosome. PathResolver uses it to choose
     * between skeleton and skin path resolution. A new constant would be treated as the skin for
     * links, scripts and styles, but as the skeleton for images.
     */
    public enum Source {
        SKELETON,
        SKIN
    }

    /**
     * The source file constant for what file the chromosome was specified in
     * when parsing look and feel metadata.
     *
     * @return the source as a Chromosome static member Source
     */
    public Source getSource();

    /**
     * Unique identifier of the chromsome.
     *
     * @return the name as a String
     */
    public String getName();

    /**
     * The set of the names of the genes held in the chromosome
     *
     * @return return the set of names as String objects.
     */
    public Set<String> getGeneNames();

    /**
     * This method is an accessor for testing the existence of a Gene
     * with the provided name.
     *
     * @param geneName the name of the gene as a String
     * @return a boolean stating if the gene exists
     */
    public boolean containsGene(String geneName);

    /**
     * The actual gene object specified by the name
     *
     * @param geneName the name as a String
     * @return the Gene object identified by the name
     */
    public Gene getGene(String geneName);
}
