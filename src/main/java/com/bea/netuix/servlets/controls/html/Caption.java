package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

/**
 * Table caption
 */
public class Caption
        extends StandardAttrs {
    /**
     * debug module for this class.
     */
    private static final Debug DEBUG = Debug.getInstance(Caption.class);
    /**
     * the HTML 4.01 element name. This value is used in SML and in the JavaScript DOM.
     */
    private static final String TAG_NAME = "caption";
    /**
     * start tag for rendering this control directly to HTML.
     */
    private static final String START_TAG = "<" + TAG_NAME + " ";
    /**
     * close tag for rendering this control directly to HTML.
     */
    private static final String CLOSE_TAG = "</" + TAG_NAME + ">";

    /**
     * Creates a new instance of Caption
     */
    public Caption() {
    }


    // javadoc inherited
    public boolean beginRender(Writer writer)
            throws IOException, UIControlException {
        // Tag output depends on the superclass begin step. Its boolean result is returned as is.
        boolean rb = super.beginRender(writer);
        if (rb == true) {
            // START_TAG ends with a space, so the attributes follow directly.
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
