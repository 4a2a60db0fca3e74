/*
 * Renders an HTML code element as a control. beginRender first asks the superclass whether to
 * render, and writes the opening tag with the standard attributes only on true. endRender writes
 * the closing tag before the superclass end step.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

public class Code extends StandardAttrs {
    
    private static final Debug DEBUG = Debug.getInstance(Code.class);

    private static final String TAG_NAME = "code";
    private static final String START_TAG = "<code ";
    private static final String CLOSE_TAG = "</code>";

    /**
     * The superclass answer is returned unchanged, so on false nothing is written here.
     */
    public boolean beginRender(Writer writer) throws IOException, UIControlException {
        boolean rb = super.beginRender(writer);
        if(rb){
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
