/*
 * Wraps output in an HTML comment marker. beginRender writes the opening marker only when the
 * superclass begin step returns true, and endRender writes the closing marker. Extending HtmlBase
 * rather than StandardAttrs, it renders no attributes.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;

import java.io.IOException;
import java.io.Writer;

public class Comment extends HtmlBase {

    private static final String TAG_NAME = "comment";
    private static final String START_TAG = "<!-- ";
    private static final String CLOSE_TAG = " -->";

    public boolean beginRender(Writer writer) throws IOException, UIControlException {
        boolean rb = super.beginRender(writer);
        if(rb){
            writer.write(START_TAG);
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
