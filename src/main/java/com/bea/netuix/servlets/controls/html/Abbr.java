package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;

import java.io.IOException;
import java.io.Writer;

/**
 * HTML 4.01 Abbreviated form(e.g., WWW, HTTP, URI).
 */
public class Abbr
        extends StandardAttrs {
    /**
     * the HTML 4.01 element name. This value is used in SML and in the JavaScript DOM.
     */
    private static final String TAG_NAME = "abbr";
    /**
     * start tag for rendering this control directly to HTML.
     */
    private static final String START_TAG = "<" + TAG_NAME + " ";
    /**
     * close tag for rendering this control directly to HTML.
     */
    private static final String CLOSE_TAG = "</" + TAG_NAME + ">";

    /**
     * Creates a new instance of Abbr
     */
    public Abbr() {
    }


    // javadoc inherited
    public boolean beginRender(Writer writer)
            throws IOException, UIControlException {
        // The start tag is written only when the superclass agrees to render. Its result is passed
        // back to the caller unchanged.
        boolean rb = super.beginRender(writer);
        if (rb == true) {
            // START_TAG ends with a space, so the attributes can follow directly.
            writer.write(START_TAG);
            // render attributes
            renderStandardAttributes(writer);
            writer.write(">");
        }
        return rb;
    }


    // javadoc inherited
    public void endRender(Writer writer)
            throws IOException, UIControlException {
        // The close tag goes out before the superclass end step, the reverse of the order used in
        // beginRender.
        writer.write(CLOSE_TAG);
        super.endRender(writer);
    }


    // javadoc inherited
    protected String getControlName() {
        return TAG_NAME;
    }
}
