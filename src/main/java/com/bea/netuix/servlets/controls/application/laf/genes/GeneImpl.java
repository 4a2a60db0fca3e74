package com.bea.netuix.servlets.controls.application.laf.genes;

import com.bea.netuix.laf.genes.Chromosome;
import com.bea.netuix.laf.genes.MutationContext;
import com.bea.netuix.laf.genes.MutationException;
import com.bea.netuix.laf.genes.Mutator;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Controlled implementation of Genes.
 */
public class GeneImpl implements AbstractGene {
    private String name;
    private Template value;
    /**
     * Mutators run in the order they were added. Each one receives the output of the one before
     * it.
     */
    private List<MutatorInfo> mutators;
    private ChromosomeImpl chromosome;
    
    /**
     * GeneImpl constructor to create a gene whose value can be mutated by added mutators. 
     * 
     * @param name the name of this gene (unique to this chromosome)
     * @param value the value of this unprocessed (unmutated) gene
     * @param chromosome the chromosome that this gene will belong to
     */
    public GeneImpl(String name, String value, ChromosomeImpl chromosome) {
        this.name = name;
        // The value is compiled once, here. Template asserts the raw value is non-null.
        this.value = new Template(value);
        this.mutators = new LinkedList<MutatorInfo>();
        this.chromosome = chromosome;
    }
    
    /**
     * Returns the name of this gene (unique to this chromosome).
     */
    public String getName() {
        return name;
    }
    
    /**
     * Returns the unmutated value of this gene.
     */
    public String getValue() {
        return this.value.toString();
    }
    
    /**
     * Returns the chromosome that this gene belongs to.
     */
    public Chromosome getChromosome() {
        return this.chromosome;
    }

    /**
     * Add mutator specified by given name (used in error reporting), mutator instance, and arguments to be 
     * applied during mutation of this gene.
     * @param name the error-reporting name of the instantiated mutator
     * @param mutator the mutator to apply when the raw value is mutated
     * @param mutatorArgs the key-value mutator arguments
     */
    public void addMutator(String name, Mutator mutator, Map<String, String> mutatorArgs) {
        MutatorInfo info = new MutatorInfo(name, mutator, mutatorArgs);
        mutators.add(info);
    }

    /**
     * Returns the evaluated value of this gene.  The value, if it is composed of tokens, may
     * itself be based on the value of other genes.  These are taken from the master chromosome
     * for this gene's source, or from this gene's own chromosome if there is no master.
     * 
     * @throws MutationException if the tokenized value could not be evaluated
     */
    public String evaluateValue(HttpServletRequest request) throws MutationException {
        Chromosome.Source sigil = chromosome.getSource();
        // Tokens resolve against the master chromosome for this chromosome's source. When there is
        // no master, they resolve against this gene's own chromosome.
        ChromosomeImpl master = chromosome.getMasterChromosome(sigil, request);
        if (null == master) {
            // let's default to the chromosome we're in
            master = this.chromosome;
        }
        // Tokens with no value in the provider are kept as literal "${name}" text rather than
        // causing an error.
        return this.value.toString(master, request);
    }
    
    /**
     * Returns the value of this gene after the current non-nested (only one level) mutation has been applied.
     * @param geneProvider the chromosome containing the genes used as the value for this gene, if necessary
     * @param request the current HttpServletRequest
     * @return the non-nested-but-applied (one level only) value of this gene.
     */
    public String getMutatedValue(Chromosome geneProvider, HttpServletRequest request) throws MutationException {
        // evaluate any "tokens" contained in the gene value
        String retVal = this.value.toString(geneProvider, request);
        
        // set up for mutation execution
        MutationContext context = MutationContextImpl.getInstance(request);
        
        // execute any mutations
        for (MutatorInfo info : mutators) {
        	    // The mutators are chained. With A added before B, the result is B(A(value)), so
        	    // reordering addMutator calls changes the output.
        	    retVal = info.mutator.mutate(info.name, retVal, this, info.args, context);
        }
        return retVal;
    }
    
    /**
     * Returns debugging information about the gene.  Note: gene mutations are not
     * applied to the result of this method - only the defined gene value is returned.
     */
    public String toString() {
    		// With a null request, the provider argument is never used and no mutators run.
    		return this.toString(null, null);
    }

    /**
     * Returns debugging information about the gene, including the mutated gene value if
     * a request is provided.  If the request is not null, then the value is evaluated for mutation.
     */
    public String toString(Chromosome provider, HttpServletRequest request) {
    		// With a request, any MutationException from token evaluation or a mutator propagates
    		// out of toString.
    		String val = (request == null) ? value.toString() : getMutatedValue(provider, request);
    		return "[gene (" + this.name + "): " + val + "]";
    }
    
    /**
     * Internal representation of a mutator that can be applied to a Gene for the purpose of a single mutation
     * needs only to be locally available.
     */
    private static class MutatorInfo {
    		// the error reporting "name" of the mutator
    		private String name;
    		
    		// the mutator to use
	    	private Mutator mutator;
	    		
	    	// mutation arguments given
	    	private Map<String,String> args;
    		
	    	public MutatorInfo(String name, Mutator mutator, Map<String, String> mutatorArgs) {
	    		this.name = name;
	    		this.mutator = mutator;
	    		// The arguments are copied, so later changes to the caller's map do not reach the
	    		// mutator. A null map is treated as empty.
	    		this.args = new HashMap<String, String>();
	    		
	    		if (mutatorArgs != null) {
		    		this.args.putAll(mutatorArgs);
	    		}
	    		// Mutators receive a read-only view and cannot alter arguments shared across
	    		// mutations.
	    		this.args = Collections.unmodifiableMap(this.args);
	    	}
    }
}
