/*
 * Builds a ChromosomeImpl from its XMLBean form. It first instantiates each named mutator class,
 * then creates one gene per gene element and attaches the mutators that gene names, with their
 * arguments, and finally commits the chromosome so no more genes can be added. The mutator map is
 * discarded after the genes are read, so each instance supports a single load.
 */
package com.bea.netuix.servlets.controls.application.laf.genes;

import com.bea.netuix.laf.genes.Chromosome;
import com.bea.netuix.laf.genes.Mutator;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.servlets.controls.application.laf.xbeans.ChromosomeDocument;
import com.bea.netuix.servlets.controls.application.laf.xbeans.ChromosomeType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.GeneMutatorArgType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.GeneMutatorType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.GeneType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.GenesType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.MutatorDefinitionType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.MutatorDefinitionsType;

import java.util.HashMap;
import java.util.Map;

public class ChromosomeConfiguration {
    /**
     * Null until load or readChromosome runs, and replaced on each call.
     */
    private ChromosomeImpl chromosome;
    private Chromosome.Source source;
    /**
     * Mutator instances keyed by definition name; filled before the genes are read and set to null
     * afterwards.
     */
    private Map<String, Mutator> mutators;

    public ChromosomeConfiguration(Chromosome.Source source) {
        this.source = source;
        this.mutators = new HashMap<String, Mutator>();
    }

    /*
     * Loads a chromosome from an XMLBean based on the given chromosome
     * document.
     */
    public void load(String name, ChromosomeDocument chromosomeDocument,
            ChromosomeImpl defaultChromosome) {
        readChromosome(name, chromosomeDocument.getChromosome(), defaultChromosome);
    }

    /*
     * Returns the generated chromosome.
     */
    public ChromosomeImpl getChromosome() {
        return this.chromosome;
    }

    /*
     * Reads a chromosome through an XMLBean of the ChromosomeType. Throws a
     * RuntimeException if an exception is encountered during the loading of a
     * mutator.
     */
    public void readChromosome(String name, ChromosomeType chromsomeXBean,
            ChromosomeImpl defaultChromosome) {
        // Checked only when assertions are enabled; otherwise a null bean fails with
        // NullPointerException on the next line.
        assert chromsomeXBean != null;
        // Genes missing here are resolved from defaultChromosome, which may be null.
        this.chromosome = new ChromosomeImpl(this.source, name, defaultChromosome);
        // Definitions must be read before genes, because readGene looks mutators up by name in the
        // map.
        if (chromsomeXBean.isSetMutatorDefinitions()) {
            readMutatorDefinitions(chromsomeXBean.getMutatorDefinitions());
        }
        readGenes(chromsomeXBean.getGenes());
        // After commit, addGene throws UnsupportedOperationException, so every gene must be added
        // before this point.
        this.chromosome.commit();
    }

    private void readMutatorDefinitions(MutatorDefinitionsType mutatorDefsXBean) {
        MutatorDefinitionType[] mutatorDefXBeans = mutatorDefsXBean.getMutatorDefinitionArray();
        if (mutatorDefXBeans != null) {
            for (MutatorDefinitionType mutatorDefXBean : mutatorDefXBeans) {
                readMutator(mutatorDefXBean);
            }
        }
    }

    private void readGenes(GenesType genesXBean) {
        GeneType[] geneXBeans = genesXBean.getGeneArray();
        if (geneXBeans != null) {
            for (GeneType geneXBean : geneXBeans) {
                readGene(geneXBean);
            }
        }
        // the mutators map will no longer be used
        this.mutators = null;
    }

    private void readMutator(MutatorDefinitionType mutatorDefXBean) {
        String mutatorDefName = mutatorDefXBean.getName();
        String mutatorDefClass = mutatorDefXBean.getClass1();
        try {
            // Needs an accessible no-argument constructor; any failure, including a
            // ClassCastException for a class that is not a Mutator, is rethrown as a
            // RuntimeException carrying the formatted message and the cause.
            Class c = Class.forName(mutatorDefClass);
            Mutator mutator = (Mutator) c.newInstance();
            // A later definition with the same name replaces the earlier one.
            this.mutators.put(mutatorDefName, mutator);
        } catch (Exception e) {
            String err = NetUIxExceptionTextFormatterFactory.getFormatter().cantLoadMutator(
                    mutatorDefClass);
            throw new RuntimeException(err, e);
        }
    }

    private void readGene(GeneType geneXBean) {
        String geneName = geneXBean.getName();
        String geneValue = geneXBean.getValue();
        GeneImpl gene = new GeneImpl(geneName, geneValue, this.chromosome);

        GeneMutatorType[] mutatorXBeans = geneXBean.getMutatorArray();
        if (mutatorXBeans != null) {
            for (GeneMutatorType mutatorXBean : mutatorXBeans) {
                String mutatorName = mutatorXBean.getName();
                Mutator mutator = (Mutator) this.mutators.get(mutatorName);

                HashMap<String, String> mutatorArgs = null;
                // Mutator references with no matching definition are ignored without any error.
                if (mutator != null) {
                    GeneMutatorArgType[] mutatorArgXBeans = mutatorXBean.getArgArray();
                    // mutatorArgs stays null when there is no arg array, so addMutator can receive
                    // null.
                    if (mutatorArgXBeans != null) {
                        mutatorArgs = new HashMap<String, String>();
                        for (GeneMutatorArgType mutatorArgXBean : mutatorArgXBeans) {
                            String argName = mutatorArgXBean.getName();
                            String argValue = mutatorArgXBean.getStringValue();
                            // A repeated argument name keeps the last value.
                            mutatorArgs.put(argName, argValue);
                        }
                    }
                    gene.addMutator(mutatorName, mutator, mutatorArgs);
                }
            }
        }

        // A duplicate gene name replaces the earlier gene in the chromosome's map.
        this.chromosome.addGene(geneName, gene);
    }
}
