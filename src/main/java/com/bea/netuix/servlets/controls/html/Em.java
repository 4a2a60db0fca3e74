/*
 * Renders an HTML em element. The opening tag and standard attributes are written only after the
 * superclass begin step returns true, and that value is returned. endRender writes the closing tag
 * before running the superclass end step.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

public class Em extends StandardAttrs {

    private static final Debug DEBUG = Debug.getInstance(Em.class);

    private static final String TAG_NAME = "em";
    private static final String START_TAG = "<em ";
    private static final String CLOSE_TAG = "</em>";

    public boolean beginRender(Writer writer) throws IOException, UIControlException {
        boolean rb = super.beginRender(writer);
        if(rb){
            // The trailing space in the tag text leaves room for the attributes written next.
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
