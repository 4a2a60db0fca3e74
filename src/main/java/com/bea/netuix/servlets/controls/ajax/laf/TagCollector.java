package com.bea.netuix.servlets.controls.ajax.laf;

import com.bea.netuix.servlets.controls.application.laf.Tag;
import com.bea.netuix.servlets.controls.application.laf.genes.ChromosomeLocator;
import com.bea.netuix.servlets.controls.application.laf.render.TagRenderer;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * A TagRenderer that only collects the tags passed to it instead of writing them.
 */
public class TagCollector extends TagRenderer {
    
    /** list of rendered tags */
    List<Tag> tags = new ArrayList<Tag>();

    /**
     * Nothing is written: writer, request and locator are ignored, and each tag is appended in
     * call order, duplicates included.
     */
    @Override public void render(Tag tag, Writer writer,
            HttpServletRequest httpReq, ChromosomeLocator cl) throws IOException {
        tags.add(tag);
    }

    /**
     * Returns the list of tags rendered by this renderer.
     */
    public List<Tag> getRenderedTags() {
        // Returns the live list rather than a copy; it is never cleared here, so tags from every
        // render call accumulate.
        return tags;
    }

}
