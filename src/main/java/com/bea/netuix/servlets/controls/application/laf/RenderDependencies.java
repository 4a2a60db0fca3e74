package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.servlets.controls.application.laf.render.TagRenderer;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;

/**
 * Interface that contains RenderDependency info and provides 'factory' style control over the render
 * process.
 */
public interface RenderDependencies extends ComponentRenderDependencies {

    /**
     * Tells the consumers that we're now ready to render the markup.
     */
    void render(TagRenderer renderStrategy, Writer writer,
                HttpServletRequest request) throws IOException;
}
