/*
 * Abstract base for HTML controls that carry the standard attribute set. That set is the core
 * attributes handled by HtmlCore, the language attributes dir and lang, and seven mouse and three
 * key event handlers. Subclasses call renderStandardAttributes while writing their start tag, and
 * they extend getAttributes by calling this version first. This keeps these twelve attributes in
 * both the markup and the attribute set on top of the core ones. copyAttributes carries all of
 * them over from another instance.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

public abstract class StandardAttrs extends HtmlCore
        implements I18NAttrs, MouseEventAttrs, KeyEventAttrs {

    private static final Debug DEBUG = Debug.getInstance(StandardAttrs.class);

    private String dir = null;

    private String lang = null;

    /**
     * The event-handler fields, and their getters and setters, carry a leading underscore. Each
     * one is still rendered under the plain attribute name, so _onclick is written as onclick.
     */
    private String _onclick = null;

    private String _ondblclick = null;

    private String _onmousedown = null;

    private String _onmousemove = null;

    private String _onmouseout = null;

    private String _onmouseover = null;

    private String _onmouseup = null;

    private String _onkeydown = null;

    private String _onkeypress = null;

    private String _onkeyup = null;

    /**
     * Starts from the HtmlCore set and adds dir and lang, then the seven mouse and three key
     * handlers. The order is the same one renderStandardAttributes uses when writing them.
     */
    @Override
    protected Attributes getAttributes() {
        Attributes attr = super.getAttributes();

        addAttribute(attr, "dir", getDir());
        addAttribute(attr, "lang", getLang());
        addAttribute(attr, "onclick", get_onclick());
        addAttribute(attr, "ondblclick", get_ondblclick());
        addAttribute(attr, "onmousedown", get_onmousedown());
        addAttribute(attr, "onmousemove", get_onmousemove());
        addAttribute(attr, "onmouseout", get_onmouseout());
        addAttribute(attr, "onmouseover", get_onmouseover());
        addAttribute(attr, "onmouseup", get_onmouseup());
        addAttribute(attr, "onkeydown", get_onkeydown());
        addAttribute(attr, "onkeypress", get_onkeypress());
        addAttribute(attr, "onkeyup", get_onkeyup());
        return attr;
    }

    /**
     * Writes the core attributes through renderCoreAttributes, then dir and lang, then the mouse
     * handlers and then the key handlers. The caller must already have written the tag name and
     * must write the closing bracket afterwards, as every subclass here does.
     */
    protected void renderStandardAttributes(Writer writer)
            throws IOException, UIControlException {
        // render core attributes
        renderCoreAttributes(writer);

        // render i18n attributes
        renderAttribute(writer, "dir", getDir());
        renderAttribute(writer, "lang", getLang());

        // render mouse event attributes
        renderAttribute(writer, "onclick", get_onclick());
        renderAttribute(writer, "ondblclick", get_ondblclick());
        renderAttribute(writer, "onmousedown", get_onmousedown());
        renderAttribute(writer, "onmousemove", get_onmousemove());
        renderAttribute(writer, "onmouseout", get_onmouseout());
        renderAttribute(writer, "onmouseover", get_onmouseover());
        renderAttribute(writer, "onmouseup", get_onmouseup());

        // render key event attributes
        renderAttribute(writer, "onkeydown", get_onkeydown());
        renderAttribute(writer, "onkeypress", get_onkeypress());
        renderAttribute(writer, "onkeyup", get_onkeyup());
    }

    // Property 'lang'
    public String getLang() {
        return this.lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    // Property 'dir'
    public String getDir() {
        return this.dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    // Property 'onclick'
    public String get_onclick() {
        return this._onclick;
    }

    public void set_onclick(String _onclick) {
        this._onclick = _onclick;
    }

    // Property 'ondblclick'
    public String get_ondblclick() {
        return this._ondblclick;
    }

    public void set_ondblclick(String _ondblclick) {
        this._ondblclick = _ondblclick;
    }

    // Property 'onmousedown'
    public String get_onmousedown() {
        return this._onmousedown;
    }

    public void set_onmousedown(String _onmousedown) {
        this._onmousedown = _onmousedown;
    }

    // Property 'onmousemove'
    public String get_onmousemove() {
        return this._onmousemove;
    }

    public void set_onmousemove(String _onmousemove) {
        this._onmousemove = _onmousemove;
    }

    // Property 'onmouseout'
    public String get_onmouseout() {
        return this._onmouseout;
    }

    public void set_onmouseout(String _onmouseout) {
        this._onmouseout = _onmouseout;
    }

    // Property 'onmouseover'
    public String get_onmouseover() {
        return this._onmouseover;
    }

    public void set_onmouseover(String _onmouseover) {
        this._onmouseover = _onmouseover;
    }

    // Property 'onmouseup'
    public String get_onmouseup() {
        return this._onmouseup;
    }

    public void set_onmouseup(String _onmouseup) {
        this._onmouseup = _onmouseup;
    }

    // Property 'onkeydown'
    public String get_onkeydown() {
        return this._onkeydown;
    }

    public void set_onkeydown(String _onkeydown) {
        this._onkeydown = _onkeydown;
    }

    // Property 'onkeypress'
    public String get_onkeypress() {
        return this._onkeypress;
    }

    public void set_onkeypress(String _onkeypress) {
        this._onkeypress = _onkeypress;
    }

    // Property 'onkeyup'
    public String get_onkeyup() {
        return this._onkeyup;
    }

    public void set_onkeyup(String _onkeyup) {
        this._onkeyup = _onkeyup;
    }

    /**
     * Copies every attribute this class holds, plus the HtmlCore ones, from another instance into
     * this one by assigning the same String references. Fields declared in subclasses are not
     * touched.
     */
    protected void copyAttributes(StandardAttrs standardAttrs) {
        // The assert runs only when assertions are enabled. Otherwise a null argument surfaces as
        // a NullPointerException no later than the field reads below.
        assert standardAttrs != null;

        // The cast selects the HtmlCore overload. Without it, overload resolution would pick this
        // method again and it would recurse without end.
        copyAttributes((HtmlCore) standardAttrs);

        // The fields are read directly, so the other instance's private values are copied even
        // where a subclass overrides the getters.
        this.dir = standardAttrs.dir;
        this.lang = standardAttrs.lang;
        this._onclick = standardAttrs._onclick;
        this._ondblclick = standardAttrs._ondblclick;
        this._onmousedown = standardAttrs._onmousedown;
        this._onmousemove = standardAttrs._onmousemove;
        this._onmouseout = standardAttrs._onmouseout;
        this._onmouseover = standardAttrs._onmouseover;
        this._onmouseup = standardAttrs._onmouseup;
        this._onkeydown = standardAttrs._onkeydown;
        this._onkeypress = standardAttrs._onkeypress;
        this._onkeyup = standardAttrs._onkeyup;
    }
}
