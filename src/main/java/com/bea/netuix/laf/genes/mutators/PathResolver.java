package com.bea.netuix.laf.genes.mutators;

import com.bea.netuix.laf.HtmlPathResolver;
import com.bea.netuix.laf.PortalLookAndFeel;
import com.bea.netuix.laf.genes.Chromosome;
import com.bea.netuix.laf.genes.Gene;
import com.bea.netuix.laf.genes.MutationContext;
import com.bea.netuix.laf.genes.Mutator;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.controls.application.ThemePresentationContext;
import com.bea.netuix.servlets.controls.application.laf.ControlRenderer;
import com.bea.netuix.servlets.controls.application.laf.RendererFactory;
import com.bea.netuix.servlets.controls.application.laf.ResourceTools;
import com.bea.netuix.servlets.controls.application.laf.genes.mutators.PathType;

import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * This Mutator puts paths to LAF resource files into the context
 * of a request that is currently being rendered.
 * <p>
 * This Mutator does the following:
 * <ol>
 * <li>It examines the <em>path-type</em> attribute as specified in the
 * mutate data to determine what kind of resource path is being resolved
 * <li>
 * <li>It performs lookups on {@link ResourceTools} to get context paths
 * based on the type specified</li>
 * </ol>
 * <p>
 * Here's how this mutator's configuration as specified in the chrome extension:
 * <pre>
 * {@code
 *    ...
 *    &lt;gene name="script-src"&gt;
 *      &lt;mutate value="@mock/dont-care"&gt;
 *        &lt;mutate-type&gt;@netuix/path-resolver&lt;/mutate-type&gt;
 *        &lt;mutate-data name="path-type"&gt;scripts&lt;/mutate-data&gt;
 *      &lt;/mutate&gt;
 *    &lt;/gene&gt;
 *    ...
 * }
 * </pre>
 */
public class PathResolver implements Mutator {

    /**
     * The incoming value is the path to resolve. Links, scripts and styles go through the
     * HtmlPathResolver of whichever side declared the gene; images go through image resolution.
     * The chromosome's source decides whether that is the skeleton or the skin.
     */
    public String mutate(String name, String value, Gene gene, Map<String, String> mutateData,
                         MutationContext context) {
        String result = value;
        PathType pathType = PathType.resolveType(mutateData.get("path-type"));
        Chromosome.Source source = gene.getChromosome().getSource();

        switch (pathType) {
        case links:
        case scripts:
        case styles:
            result = resolveRenderDependenciesPath(source, pathType, result, context);
            break;
        case images:
            result = resolveImagePath(source, result, context);
            break;
        // A PathType constant without a case above reaches this branch and fails, so any new
        // constant needs a case here.
        default:
            //Don't know what to do with this type
            throw new AssertionError(pathType);
        }

        return result;
    }

    /**
     * Only links, scripts and styles arrive here. A SKELETON source uses the skeleton's resolver;
     * any other source uses the skin's.
     */
    private String resolveRenderDependenciesPath(Chromosome.Source source, PathType pathType, String result,
                                                 MutationContext context) {
        HttpServletRequest request = context.getServletRequest();
        PortalLookAndFeel plaf = PortalLookAndFeel.getInstance(request);
        HtmlPathResolver pathResolver;
        if (source == Chromosome.Source.SKELETON) {
            pathResolver = plaf.getSkeleton().getHtmlPathResolver();
        } else {
            pathResolver = plaf.getSkin().getHtmlPathResolver();
        }
        switch (pathType) {
        case links:
            result = pathResolver.resolveLinkPath(result);
            break;
        case scripts:
            result = pathResolver.resolveScriptPath(result);
            break;
        case styles:
            result = pathResolver.resolveStylePath(result);
            break;
        case images: //Won't get to here.
            throw new AssertionError(pathType);
        default:
            break;
        }
        return result;
    }

    /**
     * Here the test is on SKIN, so any source other than SKIN takes the skeleton branch. Skeleton
     * images are searched for from the theme's skeleton path, along the current renderer's search
     * path.
     */
    private String resolveImagePath(Chromosome.Source source, String result, MutationContext context) {
        HttpServletRequest request = context.getServletRequest();
        if (source == Chromosome.Source.SKIN) {
            result = PortalLookAndFeel.getInstance(request).getSkin().resolveImagePath(result);
        } else { //Source.SKELETON
            ServletContext sc = context.getServletContext();
            ThemePresentationContext current = ThemePresentationContext.getThemePresentationContext(request);
            String basePath = current.getThemeSkeletonPath();
            result = ResourceTools.resolveResourcePath(result, basePath, getSkeletonSearchPath(request), sc);
            // Templating is applied to the already located path, so it must follow
            // resolveResourcePath.
            result = ResourceTools.getTemplatedResourcePath(result, ResourceTools.URLTemplateType.LAF_RESOURCE, request);
        }
        return result;
    }

    /**
     * The search path comes from the control renderer of the renderer factory that is current for
     * the request's look and feel context.
     */
    private String[] getSkeletonSearchPath(HttpServletRequest request) {
        UIContext uiContext = LookAndFeel.getLookAndFeel(request).getContext();
        RendererFactory skeletonFactory = RendererFactory.getCurrentRendererFactory(uiContext);
        ControlRenderer controlRenderer = skeletonFactory.getControlRenderer();
        return controlRenderer.getSearchPath();
    }
}
