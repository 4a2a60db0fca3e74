/*
 * Renders an HTML div element. beginRender calls the superclass first and opens the tag with the
 * standard attributes only when that call returns true. endRender closes the tag, then hands off
 * to the superclass end step.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

public class Div extends StandardAttrs {

    private static final Debug DEBUG = Debug.getInstance(Div.class);

    private static final String TAG_NAME = "div";
    private static final String START_TAG = "<div ";
    private static final String CLOSE_TAG = "</div>";

    public boolean beginRender(Writer writer) throws IOException, UIControlException {
        boolean rb = super.beginRender(writer);
        if(rb){
            // The tag text ends in a space so the standard attributes can follow it directly.
            writer.write(START_TAG);
            renderStandardAttributes(writer);
            writer.write(">");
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
