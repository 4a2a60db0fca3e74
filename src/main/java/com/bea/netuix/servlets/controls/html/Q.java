/*
 * Renders an HTML q element with the standard attributes plus cite. beginRender writes the opening
 * tag only when the superclass allows it, endRender writes the closing tag, and getAttributes adds
 * cite to the superclass set.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

public class Q extends StandardAttrs {

    private static final Debug DEBUG = Debug.getInstance(Q.class);

    private static final String TAG_NAME = "q";

    private static final String START_TAG = "<q ";

    private static final String CLOSE_TAG = "</q>";

    public static final String CITE_ATTR = "cite";

    private String cite = null;

    // EVENT HANDLERS
    @Override
    public boolean beginRender(Writer writer) throws java.io.IOException, UIControlException {
        // render <q>
        boolean rb = super.beginRender(writer);
        if (rb) { // then render our markup
            writer.write(START_TAG); // write start tag of this control

            renderStandardAttributes(writer);

            // Reads the cite field directly rather than calling getCite. A subclass that overrides
            // getCite would therefore not change what is rendered here or what getAttributes
            // reports.
            renderAttribute(writer, CITE_ATTR, cite);

            writer.write(">");
        }
        return rb;
    }

    /**
     * The closing tag goes out before the superclass end step, and beginRender's result is not
     * checked.
     */
    @Override
    public void endRender(Writer writer) throws java.io.IOException, UIControlException {
        // render </q>
        writer.write(CLOSE_TAG);

        super.endRender(writer);
    }

    @Override
    protected String getControlName() {
        return TAG_NAME;
    }

    @Override
    protected Attributes getAttributes() {
        Attributes attr = super.getAttributes();
        addAttribute(attr, CITE_ATTR, this.cite);
        return attr;
    }

    // Property 'cite'
    public String getCite() {
        return this.cite;
    }

    public void setCite(String cite) {
        this.cite = cite;
    }
}
