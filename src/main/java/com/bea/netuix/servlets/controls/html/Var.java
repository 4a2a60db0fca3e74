/*
 * Renders an HTML var element: when the superclass's beginRender returns true, beginRender writes
 * the opening tag with the standard attributes, and endRender writes the closing tag.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

public class Var extends StandardAttrs {

    private static final Debug DEBUG = Debug.getInstance(Var.class);

    private static final String TAG_NAME = "var";
    private static final String START_TAG = "<var ";
    private static final String CLOSE_TAG = "</var>";

    /**
     * @see com.bea.netuix.servlets.controls.NetUIxControl#beginRender(Writer)
     */
    public boolean beginRender(Writer out) throws IOException, UIControlException {
        boolean rb = super.beginRender(out);
        // When the superclass result is false, no opening tag is written, and that same result is
        // returned to the caller.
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
