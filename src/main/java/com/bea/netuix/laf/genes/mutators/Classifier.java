package com.bea.netuix.laf.genes.mutators;

import com.bea.netuix.client.ClientClassifierFactory;
import com.bea.netuix.client.classifier.ClientClassifier;
import com.bea.netuix.laf.genes.Gene;
import com.bea.netuix.laf.genes.MutationContext;
import com.bea.netuix.laf.genes.MutationException;
import com.bea.netuix.laf.genes.Mutator;
import com.bea.p13n.util.debug.Debug;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * This is a Mutator that is based on the
 * "client classifier" framework.
 * <em>client-classifications</em> is a mutate data element (attribute of
 * mutate data element)that specifies a list of value pairs.
 * First, this mutate looks up the classification based on the current
 * client (see {@link ClientClassifierFactory#getClientClassifier()}.
 * Then, using this classification, the mutator looks up the corresponding
 * gene name, say "aGeneName".
 * Finally, it resolves the value for "aGeneName" as returned by
 * {@link Chromosome#getGene(String)}
 * and returns the resolved value for that gene.
 * <p>
 * Here is a sampling of how this mutate may be configured:
 * <pre>
 *    &lt;gene name="font-size" value="13px"&gt;
 *        ...
 *        &lt;mutate value="@netuix/should-use-ppc"&gt;
 *            &lt;mutate-type&gt;@netuix/classifier&lt;/mutate-type&gt;
 *            &lt;mutate-data name="client-classifications"&gt;
 *                &lt;name-value-pair name="ppc" value="font-ppc"/&gt;
 *                &lt;name-value-pair name="desktop" value="font-desktop"/&gt;
 *              &lt;/mutate-data&gt;
 *        &lt;/mutate&gt;
 *    &lt;/gene&gt;
 *
 *    &lt;gene name="font-ppc" value="12px"/&gt;
 *    &lt;gene name="font-desktop" value="14px"/&gt;
 * </pre>
 * In the example above, if the PPC classification is found, "font-ppc" will be mapped to
 * the PPC classification and the value of "font-ppc" will be returned based
 * on {@link Chromosome#getGene(String)} #getValue("font-ppc", request)}.
 * Otherwise "font-desktop" will be returned. If there is no corresponding
 * gene name mapped to the classification, the current gene's value is returned.
 *
 */
public class Classifier implements Mutator {

    private static final Debug debug = Debug.getInstance(Classifier.class);

    /**
     * The mutate data map is read as classification to gene name. The result is the mapped gene's
     * resolved value. The incoming value is returned instead when the classification is unmapped
     * or names a gene this chromosome does not hold.
     */
    @Override
    public String mutate(String name, String value, Gene gene,
                         Map<String,String> classifiers,
                         MutationContext context) throws MutationException {

        HttpServletRequest request = context.getServletRequest();
        
        ClientClassifier clientClassifier = ClientClassifierFactory.getClientClassifier();
        String clientClassification = clientClassifier.getClientClassification(request);
        // Null when the client's classification has no entry in the mutate data.
        String matchingGeneName = classifiers.get(clientClassification);

        // The mapped gene is looked up in the same chromosome as the gene being mutated.
        Gene matchingGene = gene.getChromosome().getGene(matchingGeneName);
        String result;
        if (matchingGene != null){
            // Resolved through evaluateValue with the same request, not read through getValue.
            result = matchingGene.evaluateValue(request);
        }else{
            result = value;
            // Only a mapping that names an absent gene is logged; an unmapped classification falls
            // back silently.
            if (matchingGeneName != null && debug.ON){
                debug.out("No gene named '" + matchingGeneName +
                                  "' found for classification '"+clientClassification+"'");
            }
        }
        return result;
    }
}
