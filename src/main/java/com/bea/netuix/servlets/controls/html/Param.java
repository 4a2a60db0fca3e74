/*
 * Renders an HTML param element carrying name, value, id, type and valuetype. It extends HtmlBase
 * rather than StandardAttrs, so no core, language or event attributes are written. beginRender
 * emits only these five, after the superclass allows rendering, and getAttributes adds the same
 * five to the superclass set.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

public class Param extends HtmlBase {

    private static final Debug DEBUG = Debug.getInstance(Param.class);

    private static final String TAG_NAME = "param";

    private static final String START_TAG = "<param ";

    private static final String CLOSE_TAG = "</param>";

    public static final String NAME_ATTR = "name";

    public static final String VALUE_ATTR = "value";

    public static final String ID_ATTR = "id";

    public static final String TYPE_ATTR = "type";

    public static final String VALUETYPE_ATTR = "valuetype";

    private String name = null;

    private String value = null;

    /**
     * Holds this control's own id. getId and setId are overridden to use this field, so any
     * superclass code that calls getId() gets this value through dynamic dispatch.
     */
    private String id = null;

    private String type = null;

    private String valuetype = null;

    // EVENT HANDLERS
    @Override
    public boolean beginRender(Writer writer) throws java.io.IOException, UIControlException {
        // render <param>
        boolean rb = super.beginRender(writer);
        // Nothing is written when the superclass returns false, and that result is returned
        // unchanged.
        if (rb) { // then render our markup
            writer.write(START_TAG); // write start tag of this control

            // These calls fix the attribute order in the output: name, value, id, type, valuetype.
            // getAttributes lists them in the same order.
            renderAttribute(writer, NAME_ATTR, getName());
            renderAttribute(writer, VALUE_ATTR, getValue());
            renderAttribute(writer, ID_ATTR, getId());
            renderAttribute(writer, TYPE_ATTR, getType());
            renderAttribute(writer, VALUETYPE_ATTR, getValuetype());

            writer.write(">");
        }
        return rb;
    }

    /**
     * Writes the closing tag whatever beginRender returned, then lets the superclass finish.
     */
    @Override
    public void endRender(Writer writer) throws java.io.IOException, UIControlException {
        // render </param>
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

        addAttribute(attr, NAME_ATTR, getName());
        addAttribute(attr, VALUE_ATTR, getValue());
        addAttribute(attr, ID_ATTR, getId());
        addAttribute(attr, TYPE_ATTR, getType());
        addAttribute(attr, VALUETYPE_ATTR, getValuetype());

        return attr;
    }

    // Property 'name'
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // Property 'value'
    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    // Property 'id'
    @Override
    public String getId() {
        // Returns only this class's field, which is set through setId below, and not any id held
        // by the superclass.
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    // Property 'type'
    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    // Property 'valuetype'
    public String getValuetype() {
        return this.valuetype;
    }

    public void setValuetype(String valuetype) {
        this.valuetype = valuetype;
    }
}
