/*
 * Renders a self-closing img element. beginRender writes the standard attributes followed by alt,
 * height, ismap, longdesc, src, usemap and width, and getAttributes reports the same values in SAX
 * form. Both prefix src with the context path of the current servlet request, taken from
 * getContext(), so src is stored relative to the web application. Every attribute is held as a
 * String, including ismap, which is written with whatever value it holds rather than through the
 * boolean form.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

public class Img extends StandardAttrs {
    private static final Debug DEBUG = Debug.getInstance(Img.class);

    private static final String TAG_NAME = "img";
    private static final String START_TAG = BEGIN_TAG + TAG_NAME + SPACE;
    private static final String CLOSE_TAG = BEGIN_END_TAG + TAG_NAME + END_TAG;

    // attributes
    public static final String ALT_ATTR = "alt";
    public static final String HEIGHT_ATTR = "height";
    public static final String ISMAP_ATTR = "ismap";
    public static final String LONGDESC_ATTR = "longdesc";
    public static final String SRC_ATTR = "src";
    public static final String USEMAP_ATTR = "usemap";
    public static final String WIDTH_ATTR = "width";

    /**
     * All fields are null until set. Any left null are omitted from both the markup and the
     * attribute list, except src, which always receives the context path prefix.
     */
    private String alt = null;
    private String height = null;
    private String ismap = null;
    private String longdesc = null;
    private String src = null;
    private String usemap = null;
    private String width = null;

    public Img() {
    }

    /**
     * The tag is written only when the superclass's beginRender returns true. It ends with "/>",
     * and no endRender override writes a closing tag.
     */
    public boolean beginRender(Writer writer) throws IOException, UIControlException {
        boolean rb = super.beginRender(writer);
        if (rb) {
            UIContext context = getContext();
            writer.write(START_TAG);
            renderStandardAttributes(writer);
            renderAttribute(writer, ALT_ATTR, getAlt());
            renderAttribute(writer, HEIGHT_ATTR, getHeight());
            renderAttribute(writer, ISMAP_ATTR, getIsmap());
            renderAttribute(writer, LONGDESC_ATTR, getLongdesc());
            // Context path "/portal" with src "/images/logo.gif" gives
            // src="/portal/images/logo.gif". The concatenation is never null, so this attribute is
            // always written. In the root context, getContextPath returns an empty string and src
            // passes through unchanged.
            renderAttribute(writer, SRC_ATTR, context.getServletRequest().getContextPath() + getSrc());
            renderAttribute(writer, USEMAP_ATTR, getUsemap());
            renderAttribute(writer, WIDTH_ATTR, getWidth());
            writer.write(END_BEGIN_TAG);
        }
        return rb;
    }

    protected String getControlName() {
        return TAG_NAME;
    }

    /**
     * Reads the request context path the same way beginRender does, so the SAX src value matches
     * the rendered one.
     */
    protected Attributes getAttributes() {
        UIContext context = getContext();
        Attributes attr = super.getAttributes();
        addAttribute(attr, ALT_ATTR, getAlt());
        addAttribute(attr, HEIGHT_ATTR, getHeight());
        addAttribute(attr, ISMAP_ATTR, getIsmap());
        addAttribute(attr, LONGDESC_ATTR, getLongdesc());
        addAttribute(attr, SRC_ATTR, context.getServletRequest().getContextPath() + getSrc());
        addAttribute(attr, USEMAP_ATTR, getUsemap());
        addAttribute(attr, WIDTH_ATTR, getWidth());
        return attr;
    }

    /** attributes getter +setter */
    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getAlt() {
        return alt;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getIsmap() {
        return ismap;
    }

    public void setIsmap(String ismap) {
        this.ismap = ismap;
    }

    public String getUsemap() {
        return usemap;
    }

    public void setUsemap(String usemap) {
        this.usemap = usemap;
    }

    public String getLongdesc() {
        return longdesc;
    }

    public void setLongdesc(String longdesc) {
        this.longdesc = longdesc;
    }
}
