package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

/**
 * Large text style
 */
public class Big
        extends StandardAttrs {
    /**
     * debug module for this class.
     */
    private static final Debug DEBUG = Debug.getInstance(Big.class);
    /**
     * the HTML 4.01 element name. This value is used in SML and in the JavaScript DOM.
     */
    private static final String TAG_NAME = "big";
    /**
     * start tag for rendering this control directly to HTML.
     */
    private static final String START_TAG = "<" + TAG_NAME + " ";
    /**
     * close tag for rendering this control directly to HTML.
     */
    private static final String CLOSE_TAG = "</" + TAG_NAME + ">";

    /**
     * Creates a new instance of Big
     */
    public Big() {
    }


    // javadoc inherited
    public boolean beginRender(Writer writer)
            throws IOException, UIControlException {
        // The start tag and attributes are written only when the superclass begin step returns
        // true, and that result is returned.
        boolean rb = super.beginRender(writer);
        if (rb == true) {
            // START_TAG ends with a space that separates the name from the attributes.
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
        // The close tag goes out before the superclass end step, the reverse of the order in
        // beginRender.
        writer.write(CLOSE_TAG);
        super.endRender(writer);
    }


    // javadoc inherited
    protected String getControlName() {
        return TAG_NAME;
    }
}
