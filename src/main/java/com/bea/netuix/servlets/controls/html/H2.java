/*
 * Renders an HTML h2 heading. Whether the opening tag and standard attributes are written depends
 * on the superclass begin step, whose result is returned. endRender emits the closing tag before
 * the superclass end step.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

public class H2 extends StandardAttrs {

    private static final Debug DEBUG = Debug.getInstance(H2.class);

    private static final String TAG_NAME = "h2";
    private static final String START_TAG = "<h2 ";
    private static final String CLOSE_TAG = "</h2>";

    public boolean beginRender(Writer writer) throws IOException, UIControlException {
        boolean rb = super.beginRender(writer);
        if(rb){
            // The trailing space in the tag text separates the name from the attributes that
            // follow.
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
