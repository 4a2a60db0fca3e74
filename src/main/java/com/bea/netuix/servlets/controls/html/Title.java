/*
 * Renders an HTML title element whose only attributes are dir and lang, held in two fields set
 * through the accessors. beginRender writes the opening tag when the superclass allows it,
 * endRender writes the closing tag, and getAttributes adds the same two names to the superclass
 * attributes.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

/**
 * Unlike the controls built on StandardAttrs, beginRender here makes no renderStandardAttributes
 * call, so only dir and lang reach the tag.
 */
public class Title extends HtmlBase implements I18NAttrs {

    private static final Debug DEBUG = Debug.getInstance(Title.class);

    private static final String TAG_NAME = "title";
    private static final String START_TAG = "<title ";
    private static final String CLOSE_TAG = "</title>";

    private String dir = null;
    private String lang = null;

    /**
     * @see com.bea.netuix.servlets.controls.NetUIxControl#beginRender(Writer)
     */
    public boolean beginRender(Writer out) throws IOException, UIControlException {
        boolean rb = super.beginRender(out);
        if(rb) {
            out.write(START_TAG);
            // Both names are literals here and again in getAttributes, so a change to either
            // spelling must be made in both places.
            renderAttribute(out, "dir", getDir());
            renderAttribute(out, "lang", getLang());
            out.write(">");
        }
        return rb;
    }

    /**
     * @see com.bea.netuix.servlets.controls.NetUIxControl#endRender(Writer)
     */
    public void endRender(Writer out) throws IOException, UIControlException {
        // The closing tag is written first, and the superclass end step follows it.
        out.write(CLOSE_TAG);
        super.endRender(out);
    }

    protected String getControlName() {
        return TAG_NAME;
    }

    protected Attributes getAttributes() {
        Attributes attr = super.getAttributes();
        addAttribute(attr, "dir", getDir());
        addAttribute(attr, "lang", getLang());
        return attr;
    }

    //--Accessors for private fields

    /**
     * Get the value of lang
     */
    public String getLang() {
        return lang;
    }

    /**
     * Set the value of lang
     */
    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * Get the value of dir
     */
    public String getDir() {
        return dir;
    }

    /**
     * Set the value of dir
     */
    public void setDir(String dir) {
        this.dir = dir;
    }

}
