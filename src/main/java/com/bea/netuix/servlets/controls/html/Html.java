/*
 * Renders the root html element with optional dir and lang attributes. The start tag is written in
 * beginRender and the closing tag in endRender, so everything rendered between the two calls is
 * nested inside it. getAttributes reports the same two values in SAX form.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

public class Html extends HtmlBase implements I18NAttrs {
    private static final Debug DEBUG = Debug.getInstance(Html.class);

    private static final String TAG_NAME = "html";
    private static final String START_TAG = BEGIN_TAG + TAG_NAME + SPACE;
    private static final String CLOSE_TAG = BEGIN_END_TAG + TAG_NAME + END_TAG;

    private String dir = null;
    private String lang = null;

    public Html() {
        super();
    }

    /**
     * Writes the tag only when the superclass's beginRender returns true. With dir "rtl" and lang
     * null, the output is "<html ", then dir="rtl" with a leading space, then ">".
     */
    public boolean beginRender(Writer writer) throws IOException, UIControlException {
        boolean rb = super.beginRender(writer);
        if (rb) {
            writer.write(START_TAG);
            renderAttribute(writer, DIR_ATTR, getDir());
            renderAttribute(writer, LANG_ATTR, getLang());
            writer.write(END_TAG);
        }
        return rb;
    }

    /**
     * The closing tag is written before the superclass's endRender runs.
     */
    public void endRender(Writer writer) throws IOException, UIControlException {
        writer.write(CLOSE_TAG);
        super.endRender(writer);
    }

    protected String getControlName() {
        return TAG_NAME;
    }

    /**
     * A null dir or lang is left out of the attribute list rather than added empty.
     */
    protected Attributes getAttributes() {
        Attributes attr = super.getAttributes();
        addAttribute(attr, DIR_ATTR, getDir());
        addAttribute(attr, LANG_ATTR, getLang());
        return attr;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }
}
