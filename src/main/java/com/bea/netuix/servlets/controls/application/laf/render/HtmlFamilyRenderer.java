package com.bea.netuix.servlets.controls.application.laf.render;

import com.bea.netuix.servlets.controls.application.laf.ComponentRenderDependencies;
import com.bea.netuix.servlets.controls.application.laf.Tag;
import com.bea.netuix.servlets.controls.application.laf.genes.ChromosomeLocator;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * A render that provides HTML dependencies rendering to a requested writer.
 *
 */
public class HtmlFamilyRenderer implements ComponentRenderDependenciesRenderer {
	
	private static final String META = "meta";
	private static final String LINK = "link";
	private static final String STYLE = "style";
	private static final String SCRIPT = "script";

    /**
     * No-arg constructor.
     */
    public HtmlFamilyRenderer() {
    }

    /**
     * Render a render dependencies object's dependencies of any kind required to render the render
     * dependencies object's associated element.
     *
     * @param rd the render dependencies collection to render
     * @param tagRenderer the rendere to use for individual tags
     * @param writer the <code>Writer</code> to dump the output
     * @param request the current request
     * @param chromosomeLocator defines whether the Skin---e.g., images, or Skeleton---e.g., href---
     * chromosome should be used to render the tag, or if a Theme is being used, which theme name to
     * be used for the Skin or Skeleton chromosomes.
     * @param renderedTags the set of previously rendered tags.
     * @throws java.io.IOException  in case of writer encountering a 
     * <code>java.io.IOException</code>
     */
    public void render(ComponentRenderDependencies rd, 
                       TagRenderer tagRenderer, 
                       Writer writer, 
                       HttpServletRequest request, 
                       ChromosomeLocator chromosomeLocator, 
                       Set<Object> renderedTags)  throws IOException {

        // Output order is fixed: meta, then link, style and script tags.
        List<Tag> tags = rd.getTagsByName(META);
        renderTags(tags, tagRenderer, chromosomeLocator, writer, request, renderedTags);

        tags = rd.getTagsByName(LINK);
        renderTags(tags, tagRenderer, chromosomeLocator, writer, request, renderedTags);

        tags = rd.getTagsByName(STYLE);
        renderTags(tags, tagRenderer, chromosomeLocator, writer, request, renderedTags);

        tags = rd.getTagsByName(SCRIPT);
        renderTags(tags, tagRenderer, chromosomeLocator, writer, request, renderedTags);

        // A copy is made so removing the four names already rendered does not alter rd's own set.
        Set<String> workingSet = new HashSet<String>();
        workingSet.addAll(rd.getUniqueTagNames());
        workingSet.remove(META);
        workingSet.remove(LINK);
        workingSet.remove(STYLE);
        workingSet.remove(SCRIPT);

        // The remaining tag names come in HashSet order, which is unspecified and may differ
        // between runs.
        for (String name : workingSet) {
            tags = rd.getTagsByName(name);
            renderTags(tags, tagRenderer, chromosomeLocator, writer, request, renderedTags);
        }
    }
    
    private void renderTags(List<Tag> tags, TagRenderer tagRenderer, ChromosomeLocator chromosomeLocator,
    		Writer writer, HttpServletRequest request, Set<Object> renderedTags) throws IOException {
    	
    	for (Tag tag : tags) {
    		String key = tag.getResourceKey(chromosomeLocator, request);
    		// A tag whose key is null is always rendered. Adding null to the set therefore never
    		// blocks a later tag. The set is shared with the caller, so keys recorded here
    		// suppress the same resource in later calls that pass the same set.
    		if (key == null || !renderedTags.contains(key)) {
    			tagRenderer.render(tag, writer, request, chromosomeLocator);
                renderedTags.add(key);
    		}
        }
    }
}
