package com.bea.netuix.laf.genes;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

/**
 * Gene is a directive within a Chromosome. LAF metadata markup specifies genes and
 * associates them with Mutators.
 * <p>
 * Clients may implement this interface to evaluate their own Genes and Mutators.
 */
public interface Gene extends Serializable {
    /**
     * Unique name of the gene within the chromosome.
     *
     * @return the name as a String
     */
    public String getName();

    /**
     * The value associated with the gene.
     *
     * @return the value as a String
     */
    public String getValue();

    /**
     * The chromosome that holds the gene.
     *
     * @return the Chromosome object
     */
    public Chromosome getChromosome();

    /**
     * Resolves this gene's value relative to a given request.
     *
     * @param request the request for purposes of evaluating alleles or
     *                attribute directives
     * @return the resolved value of a gene 
     */
    public String evaluateValue(HttpServletRequest request)
        throws MutationException;
}
