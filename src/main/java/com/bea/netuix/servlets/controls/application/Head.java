/*
 * Renders the page head. Right after its begin tag it writes a title element from the application
 * title for HTML or XHTML output. Just before its end tag it writes the look-and-feel's render
 * dependencies, so the title precedes them. Both steps look up the LookAndFeel from the current
 * request and use a tag renderer picked for its render format.
 */
package com.bea.netuix.servlets.controls.application;

import com.bea.netuix.laf.RenderFormat;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.servlets.controls.PresentationContext;
import com.bea.netuix.servlets.controls.PresentationControl;
import com.bea.netuix.servlets.controls.application.laf.RenderDependencies;
import com.bea.netuix.servlets.controls.application.laf.TagImpl;
import com.bea.netuix.servlets.controls.application.laf.render.TagRenderer;
import com.bea.netuix.servlets.manager.AppContext;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;

public class Head extends PresentationControl {

    private static final String DEFAULT_SKELETON_URL = "head.jsp";
    private static final String TAG_NAME = "application:head";

    public Head() {
        super(DEFAULT_SKELETON_URL, TAG_NAME);
    }

    /** {@inheritDoc} */
    @Override
    public PresentationContext getPresentationContext() {
        return new HeadPresentationContext(this);
    }

    /**
     * @see com.bea.netuix.nf.UIControl#postBeginRender(Writer)
     */
    public void postBeginRender(Writer writer) throws IOException {
        // render the meta title, if there is a title
        LookAndFeel laf = LookAndFeel.getLookAndFeel(this.getContext().getServletRequest());
        RenderFormat renderFormat = laf.getRenderFormat();
        RenderFormat.Type rft = renderFormat.getType();

        // render title
        if (rft == RenderFormat.Type.HTML || rft == RenderFormat.Type.XHTML) {
            UIContext context = this.getContext();
            AppContext appContext = AppContext.getAppContext(context);
            String title = appContext.getAppTitle();
            // A null or empty application title writes nothing.
            if (title != null && title.length() > 0) {
                TagImpl tagImpl = new TagImpl("title");
                tagImpl.setText(title);

                HttpServletRequest request = context.getServletRequest();
                // The renderer is chosen by render format so the tag is written in syntax matching
                // that format, for example XHTML rather than HTML.
                TagRenderer renderer = TagRenderer.Factory.getTagRenderer(renderFormat);
                renderer.render(tagImpl, writer, request);
            }
        }
    }

    /**
     * @see com.bea.netuix.nf.UIControl#preEndRender(Writer)
     */
    public void preEndRender(Writer writer) throws IOException {
        HttpServletRequest request = this.getContext().getServletRequest();
        // Render the RenderDependencies
        LookAndFeel laf = LookAndFeel.getLookAndFeel(request);
        RenderFormat renderFormat = laf.getRenderFormat();
        RenderDependencies deps = laf.getRenderDependencies();
        TagRenderer tagRenderer = TagRenderer.Factory.getTagRenderer(renderFormat);
        // Writing the dependencies here, at the close of the head, places them after the title and
        // after any content rendered in between.
        deps.render(tagRenderer, writer, request);
    }
}
