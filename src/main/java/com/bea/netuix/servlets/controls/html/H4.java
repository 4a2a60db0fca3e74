/*
 * Renders an h4 heading. beginRender writes the start tag with the standard attributes, and
 * endRender writes the closing tag, so content rendered between the two calls ends up inside the
 * heading.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

public class H4 extends StandardAttrs {
    private static final Debug DEBUG = Debug.getInstance(H4.class);

    private static final String TAG_NAME = "h4";
    private static final String START_TAG = BEGIN_TAG + TAG_NAME + SPACE;
    private static final String CLOSE_TAG = BEGIN_END_TAG + TAG_NAME + END_TAG;

    /**
     * The tag is written only when the superclass's beginRender returns true, and that result is
     * returned unchanged. The output is "<h4 ", then each attribute with its own leading space,
     * then ">".
     */
    public boolean beginRender(Writer writer) throws IOException, UIControlException {
        boolean rb = super.beginRender(writer);
        if (rb) {
            writer.write(START_TAG);
            renderStandardAttributes(writer);
            writer.write(END_TAG);
        }
        return rb;
    }

    public void endRender(Writer writer) throws IOException, UIControlException {
        writer.write(CLOSE_TAG);
        super.endRender(writer);
    }

    protected String getControlName() {
        return TAG_NAME;
    }
}
