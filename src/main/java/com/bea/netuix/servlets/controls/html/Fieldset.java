/*
 * Renders an HTML fieldset element that adds an accesskey attribute to the standard ones.
 * beginRender writes the opening tag only when the superclass begin step returns true. endRender
 * writes the closing tag before the superclass end step. getAttributes exposes the same accesskey
 * value as a SAX attribute.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

public class Fieldset extends StandardAttrs {

    private static final Debug DEBUG = Debug.getInstance(Fieldset.class);

    private static final String TAG_NAME = "fieldset";
    private static final String START_TAG = "<fieldset ";
    private static final String CLOSE_TAG = "</fieldset>";

    private String accesskey = null;

    public boolean beginRender(Writer writer) throws IOException, UIControlException {
        boolean rb = super.beginRender(writer);
        if(rb){
            writer.write(START_TAG);
            renderStandardAttributes(writer);
            // accesskey is written after the standard attributes, so it comes last in the tag.
            renderAttribute(writer, "accesskey", getAccesskey());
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

    /**
     * @return Attributes - SAX 2 Attributes object with the name/value pairs available for this element type
     */
    protected Attributes getAttributes() {
        Attributes attr = super.getAttributes();
        // Adds accesskey to the attribute set built by the superclass, keeping it in step with
        // what beginRender writes.
        addAttribute(attr, "accesskey", getAccesskey());
        return attr;
    }

    public String getAccesskey() {
        return accesskey;
    }
    public void setAccesskey(String accessKey) {
        this.accesskey = accessKey;
    }
}
