/*
 * Renders an HTML ul list element: when the superclass's beginRender returns true, beginRender
 * writes the opening tag with the standard attributes, and endRender writes the closing tag.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

public class Ul extends StandardAttrs {

    private static final Debug DEBUG = Debug.getInstance(Ul.class);

    private static final String TAG_NAME = "ul";
    private static final String START_TAG = "<ul ";
    private static final String CLOSE_TAG = "</ul>";

    /**
     * @see com.bea.netuix.servlets.controls.NetUIxControl#beginRender(Writer)
     */
    public boolean beginRender(Writer out) throws IOException, UIControlException {
        boolean rb = super.beginRender(out);
        // The opening tag depends on the superclass result, and that result is returned to the
        // caller unchanged.
        if(rb) {
            out.write(START_TAG);
            renderStandardAttributes(out);
            out.write(">");
        }
        return rb;
    }

    /**
     * @see com.bea.netuix.servlets.controls.NetUIxControl#endRender(Writer)
     */
    public void endRender(Writer out) throws IOException, UIControlException {
        out.write(CLOSE_TAG);
        super.endRender(out);
    }

    protected String getControlName() {
        return TAG_NAME;
    }

}
