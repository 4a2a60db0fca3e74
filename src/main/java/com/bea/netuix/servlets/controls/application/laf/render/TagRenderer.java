package com.bea.netuix.servlets.controls.application.laf.render;

import com.bea.netuix.laf.RenderFormat;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.servlets.controls.application.laf.Tag;
import com.bea.netuix.servlets.controls.application.laf.genes.ChromosomeLocator;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>This class defines the method by which a {@link com.bea.netuix.servlets.controls.application.laf.Tag}
 * object and all its attributes must be rendered.  The <code>HtmlTagRenderer</code> and
 * <code>XhtmlTagRenderer</code> classes provide a basic implementation for rendering simple objects that
 * do not rely on a lot of contextual information in order to render themselves.  Objects with attributes
 * that require rendering based on more than a single token (Gene) replacement still require custom rendering
 * methods.</p>
 *
 */
public abstract class TagRenderer {

    /**
     * TagRenderer constructor.
     */
    public TagRenderer() {
    }

    /**
     * Renders either the begin tag, the complete tag, or the end tag for the supplied tag name to the supplied writer with
     * the supplied arguments.
     *
     * @param tag a <code>Tag</code> instance holding attribute and body information
     * @param writer The <code>Writer</code> to send the render output to.
     * @param request the request to feed into mutation system to provide current information
     * @throws java.io.IOException in case of writer encountering a
     * <code>java.io.IOException</code>
     */
    public void render(Tag tag, Writer writer, HttpServletRequest request) 
        throws IOException {
        // A null chromosome locator is passed through to the four-argument form.
        render(tag, writer, request, null);
    }

    /**
     * Renders either the begin tag, the complete tag, or the end tag for the supplied tag name to the supplied writer with
     * the supplied arguments.  If either declaration format is found, this method delegates to the following protected methods:
     * <ul>
     * <li>openStartTag</li>
     * <li>attribute</li>
     * <li>closeStartTagNoContent</li>
     * <li>closeStartTag</li>
     * <li>endTag</li>
     * </ul>
     *
     * @param tag a <code>Tag</code> instance holding attribute and body information
     * @param writer the <code>Writer</code> to send the render output to
     * @param request the request to feed into mutation system to provide current information
     * @param chromosomeLocator defines whether the Skin---e.g., images, or Skeleton---e.g., href---
     * chromosome should be used to render the tag, or if a Theme is being used, which theme name to
     * be used for the Skin or Skeleton chromosomes.
     *
     * @throws java.io.IOException in case of writer encountering a
     * <code>java.io.IOException</code>
     */
    public abstract void render(
        Tag tag, Writer writer, HttpServletRequest request, ChromosomeLocator chromosomeLocator)
            throws IOException;

    /** 
     * Factory for obtaining a <code>TagRenderer</code> instance as desired by the user.
     */
    public static class Factory {
        /* Constructor not meant for instantiation. */
        private Factory(){}
    
        /**
         * The shared singleton renderers are returned. Only the HTML and XHTML types are mapped;
         * XmlTagRenderer is never returned here.
         */
        public static TagRenderer getTagRenderer(RenderFormat renderFormat) {
            TagRenderer renderer;
            RenderFormat.Type formatType = renderFormat.getType();
            if (formatType == RenderFormat.Type.HTML) {
                renderer = HtmlTagRenderer.INSTANCE;
            } else if (formatType == RenderFormat.Type.XHTML) {
                renderer = XhtmlTagRenderer.INSTANCE;
            } else {
                String err = NetUIxExceptionTextFormatterFactory.getFormatter().unrecognizedRenderFormat(formatType.toString());
                // InternalError is an Error, so callers catching Exception do not intercept an
                // unrecognized format.
                throw new InternalError(err);
            }
            return renderer;
        }
    }
}
