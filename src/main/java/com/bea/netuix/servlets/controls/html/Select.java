/*
 * Renders an HTML select element with the standard attributes plus tabindex, disabled, multiple,
 * name and size, all written only when the superclass beginRender returns true. endRender writes
 * the closing tag, and this class writes no option children itself. getAttributes adds the same
 * five attributes, in the same order, to the set from the superclass.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

public class Select extends StandardAttrs {

    private static final Debug DEBUG = Debug.getInstance(Select.class);

    private static final String TAG_NAME = "select";

    private static final String START_TAG = "<select ";

    private static final String CLOSE_TAG = "</select>";

    public static final String DISABLED_ATTR = "disabled";

    public static final String MULTIPLE_ATTR = "multiple";

    public static final String NAME_ATTR = "name";

    public static final String SIZE_ATTR = "size";

    private boolean disabled = false;

    private boolean multiple = false;

    private String name = null;

    /**
     * Kept as a String and passed through as given; no numeric check is made on it.
     */
    private String size = null;

    /**
     * Unlike the other attributes, tabindex has no name constant. The literal "tabindex" appears
     * in both beginRender and getAttributes, so both must change together.
     */
    private String tabindex = null;

    // EVENT HANDLERS
    @Override
    public boolean beginRender(Writer writer) throws java.io.IOException, UIControlException {
        // render <select>
        boolean rb = super.beginRender(writer);
        if (rb) { // then render our markup
            writer.write(START_TAG); // write start tag of this control

            // The standard attributes come first, then tabindex, then the select-specific ones;
            // these calls fix that order in the markup.
            renderStandardAttributes(writer);

            renderAttribute(writer, "tabindex", getTabindex());
            // disabled and multiple use the boolean overload of renderAttribute, while name and
            // size use the String one.
            renderAttribute(writer, DISABLED_ATTR, isDisabled());
            renderAttribute(writer, MULTIPLE_ATTR, isMultiple());
            renderAttribute(writer, NAME_ATTR, getName());
            renderAttribute(writer, SIZE_ATTR, getSize());

            writer.write(">");
        }
        return rb;
    }

    /**
     * Writes the closing tag, then runs the superclass end step.
     */
    @Override
    public void endRender(Writer writer) throws java.io.IOException, UIControlException {
        // render </select>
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

        addAttribute(attr, "tabindex", getTabindex());
        addAttribute(attr, DISABLED_ATTR, isDisabled());
        addAttribute(attr, MULTIPLE_ATTR, isMultiple());
        addAttribute(attr, NAME_ATTR, getName());
        addAttribute(attr, SIZE_ATTR, getSize());

        return attr;
    }

    // Property 'tabindex'
    public String getTabindex() {
        return this.tabindex;
    }

    public void setTabindex(String tabindex) {
        this.tabindex = tabindex;
    }

    // Property 'disabled'
    public boolean isDisabled() {
        return this.disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    // Property 'multiple'
    public boolean isMultiple() {
        return this.multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    // Property 'name'
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // Property 'size'
    public String getSize() {
        return this.size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
