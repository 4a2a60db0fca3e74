package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

/**
 * Push button
 */
public class Button
        extends StandardAttrs
        implements KeyboardAttrs {
    /**
     * debug module for this class.
     */
    private static final Debug DEBUG = Debug.getInstance(Button.class);
    /**
     * the HTML 4.01 element name. This value is used in SML and in the JavaScript DOM.
     */
    private static final String TAG_NAME = "button";
    /**
     * start tag for rendering this control directly to HTML.
     */
    private static final String START_TAG = "<" + TAG_NAME + " ";
    /**
     * close tag for rendering this control directly to HTML.
     */
    private static final String CLOSE_TAG = "</" + TAG_NAME + ">";

    /**
     * the disabled attribute name.
     */
    public static final String DISABLED_ATTR = "disabled";
    /**
     * the control name attribute name.
     */
    public static final String NAME_ATTR = "name";
    /**
     * the button type attribute name.
     */
    public static final String TYPE_ATTR = "type";
    /**
     * the value attribute name.
     */
    public static final String VALUE_ATTR = "value";
    /**
     * When set for a button control, disabled disables the control.
     */
    private boolean disabled = false;
    /**
     * Names the control for scripting, in HTML 4.0, and form submission.
     */
    private String name = null;
    /**
     * the type of the button.
     */
    private String type = null;
    /**
     * specifies the initial value of the control in HTML 4.0
     */
    private String value = null;
    /**
     * attribute defines a keyboard shortcut to set focus to this control or activate it.
     */
    private String accesskey = null;
    /**
     * specifies the position of the current control in the tabbing order for the current document. This value must be a number between 0 and 32767.
     */
    private String tabindex = null;
    /**
     * onblur event attribute.
     */
    private String onblur = null;
    /**
     * onfocus event attribute.
     */
    private String onfocus = null;

    /**
     * Creates a new instance of Button
     */
    public Button() {
    }


    // javadoc inherited
    public boolean beginRender(Writer writer)
            throws IOException, UIControlException {
        // Button has content, so it writes an open tag here and a close tag in endRender.
        boolean rb = super.beginRender(writer);
        if (rb == true) {
            writer.write(START_TAG);
            // render attributes
            renderStandardAttributes(writer);
            // Keyboard attributes come first, then the button's own. This order and set must match
            // getAttributes.
            renderAttribute(writer, "accesskey", getAccesskey());
            renderAttribute(writer, "tabindex", getTabindex());
            renderAttribute(writer, "onblur", get_onblur());
            renderAttribute(writer, "onfocus", get_onfocus());
            // disabled is a boolean and uses the boolean overload of renderAttribute.
            renderAttribute(writer, Button.DISABLED_ATTR, isDisabled());
            renderAttribute(writer, Button.NAME_ATTR, getName());
            renderAttribute(writer, Button.TYPE_ATTR, getType());
            renderAttribute(writer, Button.VALUE_ATTR, getValue());
            writer.write(">");
        }
        return rb;
    }


    // javadoc inherited
    public void endRender(Writer writer)
            throws IOException, UIControlException {
        // The close tag goes out before the superclass end step, the reverse of beginRender's
        // order.
        writer.write(CLOSE_TAG);
        super.endRender(writer);
    }


    // javadoc inherited
    protected String getControlName() {
        return TAG_NAME;
    }


    // javadoc inherited
    protected Attributes getAttributes() {
        // Same attributes and order as beginRender. An attribute added to one method needs adding
        // to the other.
        Attributes attr = super.getAttributes();
        addAttribute(attr, "accesskey", getAccesskey());
        addAttribute(attr, "tabindex", getTabindex());
        addAttribute(attr, "onblur", get_onblur());
        addAttribute(attr, "onfocus", get_onfocus());
        // The boolean disabled state is passed through the boolean addAttribute overload.
        addAttribute(attr, Button.DISABLED_ATTR, isDisabled());
        addAttribute(attr, Button.NAME_ATTR, getName());
        addAttribute(attr, Button.TYPE_ATTR, getType());
        addAttribute(attr, Button.VALUE_ATTR, getValue());
        return attr;
    }


    // javadoc inherited from KeyboardAttrs
    public String get_onblur() {
        return onblur;
    }


    // javadoc inherited from KeyboardAttrs
    public void set_onblur(String onblur) {
        this.onblur = onblur;
    }


    // javadoc inherited from KeyboardAttrs
    public String get_onfocus() {
        return onfocus;
    }


    // javadoc inherited from KeyboardAttrs
    public void set_onfocus(String onfocus) {
        this.onfocus = onfocus;
    }


    // JavaDoc inherited from KeyboardAttrs
    public String getAccesskey() {
        return accesskey;
    }


    // JavaDoc inherited from KeyboardAttrs
    public void setAccesskey(String accesskey) {
        this.accesskey = accesskey;
    }


    // JavaDoc inherited from KeyboardAttrs
    public String getTabindex() {
        return tabindex;
    }


    // JavaDoc inherited from KeyboardAttrs
    public void setTabindex(String tabindex) {
        // The tab index is stored as the text given; the numeric range in the field comment is not
        // checked here.
        this.tabindex = tabindex;
    }


    /**
     * Returns the disabled state of the control.
     *
     * @return true if the control is disabled.
     */
    public boolean isDisabled() {
        return disabled;
    }


    /**
     * Sets the disabled state of the control.
     *
     * @param disabled The new disabled state for the control.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }


    /**
     * Returns the name of the control.
     *
     * @return the name of the control.
     */
    public String getName() {
        return name;
    }


    /**
     * Sets the name of the control.
     *
     * @param name the new name for the control.
     */
    public void setName(String name) {
        this.name = name;
    }


    /**
     * Returns the type of this button.
     *
     * @return the type of this button.
     */
    public String getType() {
        return type;
    }


    /**
     * Sets the type of the button.
     *
     * @param type the new type for this button.
     */
    public void setType(String type) {
        this.type = type;
    }


    /**
     * Returns the value of the button.
     *
     * @return the value of the button.
     */
    public String getValue() {
        return value;
    }


    /**
     * Sets the value of the button.
     *
     * @param value the new value of the control.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
