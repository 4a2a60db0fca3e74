/*
 * Renders an HTML span element with the standard attributes. The opening tag is written only when
 * the superclass beginRender returns true, and endRender writes the closing tag before the
 * superclass end step.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

public class Span extends StandardAttrs {

    private static final Debug DEBUG = Debug.getInstance(Span.class);

    private static final String TAG_NAME = "span";

    private static final String START_TAG = "<span ";

    private static final String CLOSE_TAG = "</span>";

    // EVENT HANDLERS
    @Override
    public boolean beginRender(Writer writer) throws java.io.IOException, UIControlException {
        // render <span>
        boolean rb = super.beginRender(writer);
        if (rb) { // then render our markup
            writer.write(START_TAG); // write start tag of this control

            // The core, language and event-handler attributes are written before the bracket
            // closes the start tag.
            renderStandardAttributes(writer);

            writer.write(">");
        }
        return rb;
    }

    @Override
    public void endRender(Writer writer) throws java.io.IOException, UIControlException {
        // render </span>
        writer.write(CLOSE_TAG);

        super.endRender(writer);
    }

    @Override
    protected String getControlName() {
        return TAG_NAME;
    }
}
