package com.bea.netuix.laf.genes;

import java.io.Serializable;
import java.util.Map;

/**
 * Mutator is responsible for evaluating genes into values.
 * <p>
 * Clients may implement this interface to provide their own Mutators.
 */
public interface Mutator extends Serializable {
    /**
     * Responsible for evaluating the Gene argument into a value as a String object.
     *
     * @param mutatorName the name of the Mutator
     * @param value the value associated with the Gene
     * @param gene the Gene object whole value is to be resolved
     * @param mutateData a Map of mutation data properties
     * @param context the MutationContext providing contextual
     *        mutation data
     *
     * @return the new mutated value
     */
    public String mutate(String mutatorName, String value, Gene gene,
                         Map<String,String> mutateData, MutationContext context)
        throws MutationException;
}
