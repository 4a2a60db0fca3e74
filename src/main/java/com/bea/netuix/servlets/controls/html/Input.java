/*
 * Abstract base for input elements. It adds the accesskey, tabindex, onchange, onselect, onblur
 * and onfocus attributes on top of the standard attributes. Subclasses build a start tag from
 * INPUT_START_TAG plus a type attribute, call renderBaseInputAttrs, then write their own
 * attributes and close the tag. getAttributes chains the same six values into the SAX list.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

public abstract class Input extends StandardAttrs implements KeyboardAttrs {
    private static final Debug DEBUG = Debug.getInstance(Input.class);

    /**
     * Subclasses join INPUT_START_TAG with a type attribute, as in Inputbutton's "<input
     * type="button" ".
     */
    protected static final String TAG_NAME = "input";
    protected static final String INPUT_START_TAG = BEGIN_TAG + TAG_NAME + SPACE;
    protected static final String INPUT_CLOSE_TAG = BEGIN_END_TAG + TAG_NAME + END_TAG;

    /**
     * All fields are null until set and omitted while null. Their attribute names are passed to
     * renderAttribute and addAttribute as string literals rather than constants.
     */
    private String accesskey = null;
    private String tabindex = null;
    private String _onchange = null;
    private String _onselect = null;
    private String _onblur = null;
    private String _onfocus = null;

    /**
     * Writes the standard attributes first, then accesskey, tabindex, onchange, onselect, onblur
     * and onfocus in that order. Subclasses call it right after their start tag and before their
     * own attributes, so with tabindex "2" the tag continues with tabindex="2" and a leading
     * space.
     */
    protected void renderBaseInputAttrs(Writer writer) throws IOException, UIControlException {
        renderStandardAttributes(writer);
        renderAttribute(writer, "accesskey", getAccesskey());
        renderAttribute(writer, "tabindex", getTabindex());
        renderAttribute(writer, "onchange", get_onchange());
        renderAttribute(writer, "onselect", get_onselect());
        renderAttribute(writer, "onblur", get_onblur());
        renderAttribute(writer, "onfocus", get_onfocus());
    }

    /**
     * Extends the superclass's list with the same six attributes that renderBaseInputAttrs writes,
     * skipping null values.
     */
    protected Attributes getAttributes() {
        Attributes attr = super.getAttributes();
        addAttribute(attr, "accesskey", getAccesskey());
        addAttribute(attr, "tabindex", getTabindex());
        addAttribute(attr, "onchange", get_onchange());
        addAttribute(attr, "onselect", get_onselect());
        addAttribute(attr, "onblur", get_onblur());
        addAttribute(attr, "onfocus", get_onfocus());
        return attr;
    }

    /**
     * Inputbutton and Inputcheckbox inherit this, so both report "input" whatever their type
     * attribute.
     */
    protected String getControlName() {
        return TAG_NAME;
    }

    public String getAccesskey() {
        return accesskey;
    }

    public void setAccesskey(String accesskey) {
        this.accesskey = accesskey;
    }

    public String getTabindex() {
        return tabindex;
    }

    public void setTabindex(String tabindex) {
        this.tabindex = tabindex;
    }

    public String get_onchange() {
        return _onchange;
    }

    public void set_onchange(String _onchange) {
        this._onchange = _onchange;
    }

    public String get_onselect() {
        return _onselect;
    }

    public void set_onselect(String _onselect) {
        this._onselect = _onselect;
    }

    public String get_onblur() {
        return _onblur;
    }

    public void set_onblur(String _onblur) {
        this._onblur = _onblur;
    }

    public String get_onfocus() {
        return _onfocus;
    }

    public void set_onfocus(String _onfocus) {
        this._onfocus = _onfocus;
    }
}
