package com.bea.netuix.servlets.controls.application.laf.genes;

import com.bea.netuix.laf.genes.Chromosome;
import com.bea.netuix.laf.genes.Gene;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.controls.application.ThemePresentationContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

/**
 * Named set of genes from one source. When a gene is absent here, lookups fall back through the
 * default chromosome chain.
 */
public class ChromosomeImpl implements Chromosome {
    private Chromosome.Source source;
    private String name;
    private Map<String, AbstractGene> genes;
    private ChromosomeImpl defaultChromosome;
    private boolean isCommited;

    /*
     * Gene name aggregator from defaults
     */
    private Set<String> names;

    public ChromosomeImpl(Chromosome.Source source, String name,
            ChromosomeImpl defaultChromosome) {

        assert source != null;
        assert name != null;

        this.source = source;
        this.name = name;
        this.defaultChromosome = defaultChromosome;
        this.genes = new HashMap<String, AbstractGene>();
    }

    /*
     * Returns the source of the chromosome.
     */
    public Chromosome.Source getSource() {
        return this.source;
    }

    /*
     * Returns the chromosome name.
     */
    public String getName() {
        return this.name;
    }

    /*
     * Returns the gene names associated with the chromosome.
     */
    public Set<String> getGeneNames() {
        // Computed once and cached, so genes added after the first call are not listed. The names
        // are sorted and include the default chain's names.
        if (this.names == null) {
            this.names = new TreeSet<String>(this.genes.keySet());
            if (null != this.defaultChromosome) {
                this.names.addAll(this.defaultChromosome.getGeneNames());
            }

            this.names = Collections.unmodifiableSet(this.names);
        }
        return this.names;
    }

    /*
     * Returns true if the chromosome contains a gene with the given name.
     */
    public boolean containsGene(String name) {
        boolean result = false;

        // first try to fetch from self and then go to default as needed.
        if (genes.containsKey(name)) {
            result = true;
        } else if (null != this.defaultChromosome) {
            result = this.defaultChromosome.containsGene(name);
        }

        return result;
    }

    /*
     * Returns the gene specified by the given name.
     */
    public Gene getGene(String name) {
        return getInternalGene(name);
    }

    /*
     * Adds a new gene to the chromosome. Cannot add a new gene to a committed
     * chromosome.
     */
    public void addGene(String name, AbstractGene gene) {
        assert name != null;
        assert gene != null;

        // Once committed, every later add throws, including an add that would replace an existing
        // name.
        if (!isCommited) {
            this.genes.put(name, gene);
        } else {
            String err = NetUIxExceptionTextFormatterFactory.getFormatter()
                    .cantModifyChromosome();
            throw new UnsupportedOperationException(err);
        }
    }

    /*
     * Returns a mutated value for the given gene name.
     */
    public String getValue(String name, HttpServletRequest request) {
        String value = null;

        AbstractGene gene = getInternalGene(name);
        if (gene != null) {
            // The master is chosen by the source of the chromosome that owns the gene. When the
            // gene came from the default, that source may differ from this one's.
            Chromosome.Source source = gene.getChromosome().getSource();
            ChromosomeImpl chromosome = prepareMasterChromosome(source, request);
            value = gene.getMutatedValue(chromosome, request);
        }

        return value;
    }

    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("[chromosome (");
        buf.append(this.name);
        buf.append("): ");

        boolean isFirst = true;
        // Follows HashMap order, so genes are not listed in insertion or name order.
        Iterator iterator = this.genes.values().iterator();
        while (iterator.hasNext()) {
            AbstractGene gene = (AbstractGene) iterator.next();
            if (!isFirst) {
                buf.append(", ");
            } else {
                isFirst = false;
            }
            buf.append(gene);
        }
        buf.append("]");

        return buf.toString();
    }

    /*
     * Commits the chromosome. Once committed, its genes cannot be modified.
     */
    protected void commit() {
        this.isCommited = true;
    }

    /**
     * Walks the default chain recursively. Returns null when no chromosome in the chain has the
     * name.
     */
    private AbstractGene getInternalGene(String name) {
        AbstractGene gene = this.genes.get(name);

        // if not found and if there is a default, call for it to resolve
        if (gene == null && defaultChromosome != null) {
            gene = this.defaultChromosome.getInternalGene(name);
        }

        return gene;
    }

    /*
     * Returns the master chromosome for the source and HttpServletRequest.
     */
    protected ChromosomeImpl getMasterChromosome(Chromosome.Source source,
            HttpServletRequest request) {
        Class classKey = getScopedCacheKey(source);
        Map<String, Object> cache = LookAndFeel.getLookAndFeel(request).getContext()
                .getScopedCache(classKey);
        String key = getMasterChromosomeKey(request);
        return (ChromosomeImpl) cache.get(key);
    }

    private ChromosomeImpl prepareMasterChromosome(Chromosome.Source source,
            HttpServletRequest request) {
        Class classKey = getScopedCacheKey(source);
        Map<String, Object> cache = LookAndFeel.getLookAndFeel(request).getContext()
                .getScopedCache(classKey);
        // One master is kept per theme name within each source's cache.
        String key = getMasterChromosomeKey(request);

        ChromosomeImpl chromosome = null;
        // A chromosome with a default becomes the master for this theme only if none is registered
        // yet, so the first one stays. A chromosome without a default uses the registered master,
        // or itself when none exists.
        if (this.defaultChromosome != null) {
            // if we have a default chromosome, we are the master
            if (!cache.containsKey(key)) {
                cache.put(key, this);
            }
            chromosome = this;
        } else {
            chromosome = (ChromosomeImpl) cache.get(key);
            if (chromosome == null) {
                chromosome = this;
            }
        }

        return chromosome;
    }

    private String getMasterChromosomeKey(HttpServletRequest request) {
        return ThemePresentationContext.getThemePresentationContext(request).getName();
    }

    private Class getScopedCacheKey(Chromosome.Source source) {
        // These local classes serve only as distinct Class keys, one per source, so skeleton and
        // skin masters never share a cache. Any other source yields a null key.
        class SkeletonKey {
        }
        class SkinKey {
        }

        Class keyClass = null;
        switch (source) {
            case SKELETON:
                keyClass = SkeletonKey.class;
                break;
            case SKIN:
                keyClass = SkinKey.class;
                break;
            default:
                break;
        }

        return keyClass;
    }
}
