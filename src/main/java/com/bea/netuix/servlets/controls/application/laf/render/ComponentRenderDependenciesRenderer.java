package com.bea.netuix.servlets.controls.application.laf.render;

import com.bea.netuix.servlets.controls.application.laf.ComponentRenderDependencies;
import com.bea.netuix.servlets.controls.application.laf.genes.ChromosomeLocator;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>This interface defines the necessary methods for rendering a collection of component render
 * dependencies.  Render dependencies are collected together in a
 * {@link com.bea.netuix.servlets.controls.application.laf.ComponentRenderDependencies} object.</p>
 *
 */
public interface ComponentRenderDependenciesRenderer extends Serializable {

    /**
     * Render a render dependencies object's dependencies of any kind required to render the render
     * dependencies object's associated element.
     *
     * @param rd the render dependencies collection to render
     * @param tagRenderer the renderer to use for individual tags
     * @param writer the Writer to dump the output into
     * @param request the HttpServletRequest
     * @param chromosomeLocator defines whether the Skin---e.g., images, or Skeleton---e.g., href---
     * chromosome should be used to render the tag, or if a Theme is being used, which theme name to
     * be used for the Skin or Skeleton chromosomes.
     * @param renderedTags the set of previously rendered tags, to attempt to avoid rendering them again
     * @throws java.io.IOException upon error in writing to the supplied writer.
     */
    public void render(ComponentRenderDependencies rd, 
                       TagRenderer tagRenderer, 
                       Writer writer,
                       HttpServletRequest request, 
                       ChromosomeLocator chromosomeLocator, 
                       Set<Object> renderedTags) throws IOException;

}
