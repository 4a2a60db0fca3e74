/*
 * Renders an HTML samp element with the standard attributes. The opening tag is written only when
 * the superclass beginRender returns true, and endRender writes the closing tag before the
 * superclass end step.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

public class Samp extends StandardAttrs {

    private static final Debug DEBUG = Debug.getInstance(Samp.class);

    private static final String TAG_NAME = "samp";

    private static final String START_TAG = "<samp ";

    private static final String CLOSE_TAG = "</samp>";

    // EVENT HANDLERS
    @Override
    public boolean beginRender(Writer writer) throws java.io.IOException, UIControlException {
        // render <samp>
        boolean rb = super.beginRender(writer);
        if (rb) { // then render our markup
            writer.write(START_TAG); // write start tag of this control

            // Core, language and event-handler attributes fill the tag between its name and the
            // closing bracket.
            renderStandardAttributes(writer);
            writer.write(">");
        }
        return rb;
    }

    @Override
    public void endRender(Writer writer) throws java.io.IOException, UIControlException {
        // render </samp>
        writer.write(CLOSE_TAG);

        super.endRender(writer);
    }

    @Override
    protected String getControlName() {
        return TAG_NAME;
    }
}
