/*
 * Renders an HTML tr row element. Its opening tag carries the standard attributes plus align,
 * char, charoff and valign, read from four fields that the accessors set. endRender closes the
 * row. getAttributes reports the same four names on top of what the superclass supplies, so
 * rendering and attribute reporting stay in step.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

public class Tr extends StandardAttrs {

    private static final Debug DEBUG = Debug.getInstance(Tr.class);

    private static final String TAG_NAME = "tr";
    /**
     * The space after the tag name separates it from the first attribute written by beginRender.
     */
    private static final String START_TAG = "<tr ";
    private static final String CLOSE_TAG = "</tr>";

    /**
     * Shared by beginRender and getAttributes, so a renamed key changes both the markup and the
     * reported attributes together.
     */
    public static final String ALIGN_ATTR = "align";
    public static final String CHARACTER_ATTR = "char";
    public static final String CHAROFF_ATTR = "charoff";
    public static final String VALIGN_ATTR = "valign";

    /**
     * The fields are null until a setter is called, and the setters accept any value without
     * checks.
     */
    private String align = null;
    private String character = null;
    private String charoff = null;
    private String valign = null;

    /**
     * @see com.bea.netuix.servlets.controls.NetUIxControl#beginRender(Writer)
     */
    public boolean beginRender(Writer out) throws IOException, UIControlException {
        boolean rb = super.beginRender(out);
        // The row's start tag is written only when the superclass's beginRender returns true, and
        // that result is passed back unchanged.
        if(rb) {
            out.write(START_TAG);
            renderStandardAttributes(out);
            renderAttribute(out, ALIGN_ATTR, getAlign());
            renderAttribute(out, CHARACTER_ATTR, getCharacter());
            renderAttribute(out, CHAROFF_ATTR, getCharoff());
            renderAttribute(out, VALIGN_ATTR, getValign());
            // The bracket is written last so that every attribute written before it lands inside
            // the start tag.
            out.write(">");
        }
        return rb;
    }

    /**
     * @see com.bea.netuix.servlets.controls.NetUIxControl#endRender(Writer)
     */
    public void endRender(Writer out) throws IOException, UIControlException {
        // The closing tag is written ahead of the superclass end step.
        out.write(CLOSE_TAG);
        super.endRender(out);
    }

    protected String getControlName() {
        return TAG_NAME;
    }

    protected Attributes getAttributes() {
        Attributes attr = super.getAttributes();
        addAttribute(attr, ALIGN_ATTR, getAlign());
        addAttribute(attr, CHARACTER_ATTR, getCharacter());
        addAttribute(attr, CHAROFF_ATTR, getCharoff());
        addAttribute(attr, VALIGN_ATTR, getValign());
        return attr;
    }

    //--Accessors for private fields

    /**
     * Get the value of align
     */
    public String getAlign() {
        return align;
    }

    /**
     * Set the value of align
     */
    public void setAlign(String align) {
        this.align = align;
    }

    /**
     * Get the value of character
     */
    public String getCharacter() {
        return character;
    }

    /**
     * Set the value of character
     */
    public void setCharacter(String character) {
        this.character = character;
    }

    /**
     * Get the value of charoff
     */
    public String getCharoff() {
        return charoff;
    }

    /**
     * Set the value of charoff
     */
    public void setCharoff(String charoff) {
        this.charoff = charoff;
    }

    /**
     * Get the value of valign
     */
    public String getValign() {
        return valign;
    }

    /**
     * Set the value of valign
     */
    public void setValign(String valign) {
        this.valign = valign;
    }

}
