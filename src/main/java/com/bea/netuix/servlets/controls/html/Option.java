/*
 * Renders one HTML option element for a select list. beginRender writes the opening tag with the
 * standard attributes plus disabled, label, selected and value, and endRender writes the closing
 * tag. getAttributes reports the same four option attributes on top of the superclass set, so the
 * attribute view and the rendered markup stay in step.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

public class Option extends StandardAttrs {

    private static final Debug DEBUG = Debug.getInstance(Option.class);

    private static final String TAG_NAME = "option";

    private static final String START_TAG = "<option ";

    private static final String CLOSE_TAG = "</option>";

    public static final String DISABLED_ATTR = "disabled";

    public static final String LABEL_ATTR = "label";

    public static final String SELECTED_ATTR = "selected";

    public static final String VALUE_ATTR = "value";

    private boolean disabled = false;

    private String label = null;

    private boolean selected = false;

    private String value = null;

    // EVENT HANDLERS
    @Override
    public boolean beginRender(Writer writer) throws java.io.IOException, UIControlException {
        // render <option>
        boolean rb = super.beginRender(writer);
        // The superclass decides whether this control renders. When it returns false nothing is
        // written here, and the same false is passed back to the caller.
        if (rb) { // then render our markup
            writer.write(START_TAG); // write start tag of this control

            // Core, dir, lang and event-handler attributes go first, so the option-specific
            // attributes always follow them inside the tag.
            renderStandardAttributes(writer);

            // The two booleans go through the boolean overload of renderAttribute and the two
            // strings through the String one. Keep this list and its order matching getAttributes.
            renderAttribute(writer, DISABLED_ATTR, isDisabled());
            renderAttribute(writer, LABEL_ATTR, getLabel());
            renderAttribute(writer, SELECTED_ATTR, isSelected());
            renderAttribute(writer, VALUE_ATTR, getValue());

            writer.write(">");
        }
        return rb;
    }

    /**
     * The closing tag is written before the superclass finishes its own end step, and no check is
     * made on what beginRender returned.
     */
    @Override
    public void endRender(Writer writer) throws java.io.IOException, UIControlException {
        // render </option>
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
        addAttribute(attr, DISABLED_ATTR, isDisabled());
        addAttribute(attr, LABEL_ATTR, getLabel());
        addAttribute(attr, SELECTED_ATTR, isSelected());
        addAttribute(attr, VALUE_ATTR, getValue());
        return attr;
    }

    // Property 'disabled'
    public boolean isDisabled() {
        return this.disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    // Property 'label'
    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    // Property 'selected'
    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    // Property 'value'
    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
