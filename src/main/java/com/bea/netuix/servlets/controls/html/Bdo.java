package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

/**
 * I18N BiDi over-ride
 */
public class Bdo
        extends HtmlCore
        implements I18NAttrs {
    /**
     * debug module for this class.
     */
    private static final Debug DEBUG = Debug.getInstance(Bdo.class);
    /**
     * the HTML 4.01 element name. This value is used in SML and in the JavaScript DOM.
     */
    private static final String TAG_NAME = "bdo";
    /**
     * start tag for rendering this control directly to HTML.
     */
    private static final String START_TAG = "<" + TAG_NAME + " ";
    /**
     * close tag for rendering this control directly to HTML.
     */
    private static final String CLOSE_TAG = "</" + TAG_NAME + ">";
    /**
     * the text direction.
     */
    private String dir = null;
    /**
     * language code name(RFC3066).
     */
    private String lang = null;

    /**
     * Creates a new instance of Bdo
     */
    public Bdo() {
    }


    // javadoc inherited
    public boolean beginRender(Writer writer)
            throws IOException, UIControlException {
        // Bdo extends HtmlCore, so only core attributes come from the superclass. dir and lang are
        // added by hand because this class implements I18NAttrs itself.
        boolean rb = super.beginRender(writer);
        if (rb == true) {
            writer.write(START_TAG);
            // render attributes
            renderCoreAttributes(writer);
            // dir and lang follow the core attributes. The same pair must also appear in
            // getAttributes so both outputs agree.
            renderAttribute(writer, "dir", getDir());
            renderAttribute(writer, "lang", getLang());
            writer.write(">");
        }
        return rb;
    }


    // javadoc inherited
    public void endRender(Writer writer)
            throws IOException, UIControlException {
        // The close tag is written before the superclass end step, the reverse of beginRender's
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
        // Mirrors beginRender, adding dir then lang after the core attributes.
        Attributes attr = super.getAttributes();
        addAttribute(attr, "dir", getDir());
        addAttribute(attr, "lang", getLang());
        return attr;
    }


    // javadoc inherited from I18NAttrs
    public String getLang() {
        return lang;
    }


    // javadoc inherited from I18NAttrs
    public void setLang(String lang) {
        this.lang = lang;
    }


    // javadoc inherited from I18NAttrs
    public String getDir() {
        return dir;
    }


    // javadoc inherited from I18NAttrs
    public void setDir(String dir) {
        this.dir = dir;
    }
}
