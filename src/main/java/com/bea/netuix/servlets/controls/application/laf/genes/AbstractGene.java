/*
 * Adds a way to compute a gene's value after mutation, given the resolving chromosome and the
 * current request; MutationException signals a failed mutation.
 */
package com.bea.netuix.servlets.controls.application.laf.genes;

import com.bea.netuix.laf.genes.Chromosome;
import com.bea.netuix.laf.genes.Gene;
import com.bea.netuix.laf.genes.MutationException;

import javax.servlet.http.HttpServletRequest;

/*
 * Abstract representation of a gene.
 */
public interface AbstractGene extends Gene {
    String getMutatedValue(Chromosome chromosome, HttpServletRequest request)
            throws MutationException;
}
