package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

/**
 * Long quotation
 */
public class Blockquote
        extends StandardAttrs {
    /**
     * debug module for this class.
     */
    private static final Debug DEBUG = Debug.getInstance(Blockquote.class);
    /**
     * the HTML 4.01 element name. This value is used in SML and in the JavaScript DOM.
     */
    private static final String TAG_NAME = "blockquote";
    /**
     * start tag for rendering this control directly to HTML.
     */
    private static final String START_TAG = "<" + TAG_NAME + " ";
    /**
     * close tag for rendering this control directly to HTML.
     */
    private static final String CLOSE_TAG = "</" + TAG_NAME + ">";

    /**
     * the cite attribute name.
     */
    public static final String CITE_ATTR = "cite";
    /**
     * source URI for the quote. This attribute acts as a fixed link between the quote and its source
     */
    private String cite = null;

    /**
     * Creates a new instance of Blockquote
     */
    public Blockquote() {
    }


    // javadoc inherited
    public boolean beginRender(Writer writer)
            throws IOException, UIControlException {
        // The start tag is written only when the superclass begin step succeeds. Its result is
        // returned unchanged.
        boolean rb = super.beginRender(writer);
        if (rb == true) {
            writer.write(START_TAG);
            // render attributes
            renderStandardAttributes(writer);
            // cite comes after the standard attributes. getAttributes adds it in the same place,
            // so both outputs stay consistent.
            renderAttribute(writer, Blockquote.CITE_ATTR, getCite());
            writer.write(">");
        }
        return rb;
    }


    // javadoc inherited
    public void endRender(Writer writer)
            throws IOException, UIControlException {
        // The close tag precedes the superclass end step, the reverse of beginRender's order.
        writer.write(CLOSE_TAG);
        super.endRender(writer);
    }


    // javadoc inherited
    protected String getControlName() {
        return TAG_NAME;
    }


    // javadoc inherited
    protected Attributes getAttributes() {
        // Adds cite on top of the superclass attributes, matching what beginRender writes.
        Attributes attr = super.getAttributes();
        addAttribute(attr, Blockquote.CITE_ATTR, getCite());
        return attr;
    }


    /**
     * Returns the cite attribute value.
     *
     * @return the cite attribute value
     */
    public String getCite() {
        return cite;
    }


    /**
     * Sets the cite attribute value.
     *
     * @param cite the new cite attribute value
     */
    public void setCite(String cite) {
        this.cite = cite;
    }
}
