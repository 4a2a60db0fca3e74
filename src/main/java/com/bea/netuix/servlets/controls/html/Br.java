package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

/**
 * forced line break
 */
public class Br
        extends HtmlCore {
    /**
     * debug module for this class.
     */
    private static final Debug DEBUG = Debug.getInstance(Br.class);
    /**
     * the HTML 4.01 element name. This value is used in SML and in the JavaScript DOM.
     */
    private static final String TAG_NAME = "br";
    /**
     * start tag for rendering this control directly to HTML.
     */
    private static final String START_TAG = "<" + TAG_NAME + " ";

    /**
     * Creates a new instance of Br
     */
    public Br() {
    }


    // javadoc inherited
    public boolean beginRender(Writer writer)
            throws IOException, UIControlException {
        // Br carries only core attributes from HtmlCore and has no close tag constant.
        boolean rb = super.beginRender(writer);
        if (rb == true) {
            writer.write(START_TAG);
            // render attributes
            renderCoreAttributes(writer);
            // The element is self-closing, so there is no endRender override.
            writer.write("/>");
        }
        return rb;
    }


    // javadoc inherited
    protected String getControlName() {
        return TAG_NAME;
    }
}
