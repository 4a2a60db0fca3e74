/*
 * Renders an HTML tt element: when the superclass's beginRender returns true, beginRender writes
 * the opening tag with the standard attributes, and endRender writes the closing tag.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

public class Tt extends StandardAttrs {

    private static final Debug DEBUG = Debug.getInstance(Tt.class);

    private static final String TAG_NAME = "tt";
    private static final String START_TAG = "<tt ";
    private static final String CLOSE_TAG = "</tt>";

    /**
     * @see com.bea.netuix.servlets.controls.NetUIxControl#beginRender(Writer)
     */
    public boolean beginRender(Writer out) throws IOException, UIControlException {
        boolean rb = super.beginRender(out);
        // On false nothing is written and false is returned, which leaves the element's own tag
        // unwritten.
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
