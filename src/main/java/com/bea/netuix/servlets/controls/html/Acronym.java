package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;

import java.io.IOException;
import java.io.Writer;

/**
 * HTML 4.01 Acronym(e.g., WWW, HTTP, URI).
 */
public class Acronym
        extends StandardAttrs {
    /**
     * the HTML 4.01 element name. This value is used in SML and in the JavaScript DOM.
     */
    private static final String TAG_NAME = "acronym";
    /**
     * start tag for rendering this control directly to HTML.
     */
    private static final String START_TAG = "<" + TAG_NAME + " ";
    /**
     * close tag for rendering this control directly to HTML.
     */
    private static final String CLOSE_TAG = "</" + TAG_NAME + ">";

    /**
     * Creates a new instance of Acronym
     */
    public Acronym() {
    }


    // javadoc inherited
    public boolean beginRender(Writer writer)
            throws IOException, UIControlException {
        // The start tag is written only when the superclass agrees to render. Its result is
        // returned as is.
        boolean rb = super.beginRender(writer);
        if (rb == true) {
            // The trailing space in START_TAG separates the tag name from the first attribute.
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
        // The close tag is written before the superclass end step, the reverse of the order in
        // beginRender.
        writer.write(CLOSE_TAG);
        super.endRender(writer);
    }


    // javadoc inherited
    protected String getControlName() {
        return TAG_NAME;
    }
}
