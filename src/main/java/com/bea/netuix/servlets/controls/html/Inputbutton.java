/*
 * Renders a self-closing input element of type button, adding disabled, name, size and value after
 * the attributes written by Input. beginRender and getAttributes list the attributes in the same
 * order, and beginRender itself closes the element with "/>".
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

public class Inputbutton extends Input {
    private static final Debug DEBUG = Debug.getInstance(Inputbutton.class);

    /**
     * Resolves to "<input type="button" ". Each attribute that follows brings its own leading
     * space.
     */
    protected final static String START_TAG = INPUT_START_TAG + "type=\"button\"" + SPACE;

    // attributes
    public static final String DISABLED_ATTR = "disabled";
    public static final String NAME_ATTR = "name";
    public static final String SIZE_ATTR = "size";
    public static final String VALUE_ATTR = "value";

    /**
     * disabled defaults to false and is written only when true. The String fields are omitted
     * while null.
     */
    private boolean disabled = false;
    private String name = null;
    private String size = null;
    private String value = null;

    public Inputbutton() {
    }

    public boolean beginRender(Writer writer) throws IOException, UIControlException {
        boolean rb = super.beginRender(writer);
        if (rb) {
            writer.write(START_TAG);
            renderBaseInputAttrs(writer);
            // Uses the boolean form of renderAttribute, so true writes disabled="disabled" with a
            // leading space and false writes nothing.
            renderAttribute(writer, DISABLED_ATTR, isDisabled());
            renderAttribute(writer, NAME_ATTR, getName());
            renderAttribute(writer, SIZE_ATTR, getSize());
            renderAttribute(writer, VALUE_ATTR, getValue());
            writer.write(END_BEGIN_TAG);
        }
        return rb;
    }

    protected Attributes getAttributes() {
        Attributes attr = super.getAttributes();
        // In the SAX list a false disabled still appears, with an empty value, because the boolean
        // addAttribute always adds the entry.
        addAttribute(attr, DISABLED_ATTR, isDisabled());
        addAttribute(attr, NAME_ATTR, getName());
        addAttribute(attr, SIZE_ATTR, getSize());
        addAttribute(attr, VALUE_ATTR, getValue());
        return attr;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
