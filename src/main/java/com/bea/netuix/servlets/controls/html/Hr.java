/*
 * Renders a self-closing hr element carrying the standard attributes. beginRender ends the tag
 * with "/>", and there is no endRender override that writes a closing tag.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

public class Hr extends StandardAttrs {
    private static final Debug DEBUG = Debug.getInstance(Hr.class);

    private static final String TAG_NAME = "hr";
    private static final String START_TAG = BEGIN_TAG + TAG_NAME + SPACE;
    private static final String CLOSE_TAG = BEGIN_END_TAG + TAG_NAME + END_TAG;

    /**
     * Writes "<hr ", the attributes and "/>" only when the superclass's beginRender returns true.
     * The result is passed back unchanged.
     */
    public boolean beginRender(Writer writer) throws IOException, UIControlException {
        boolean rb = super.beginRender(writer);
        if (rb) {
            writer.write(START_TAG);
            renderStandardAttributes(writer);
            writer.write(END_BEGIN_TAG);
        }
        return rb;
    }

    protected String getControlName() {
        return TAG_NAME;
    }
}
