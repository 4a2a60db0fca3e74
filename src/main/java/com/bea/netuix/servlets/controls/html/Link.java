package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

/**
 * Media-independent link, written in the document head.
 */
public class Link
        extends StandardAttrs {
    /**
     * the HTML 4.01 element name. This value is used in SML and in the JavaScript DOM.
     */
    private static final String TAG_NAME = "link";
    /**
     * start tag for rendering this control directly to HTML.
     */
    private static final String START_TAG = "<" + TAG_NAME + " ";

    /**
     * These are the attribute names as they are written. beginRender and getAttributes must list
     * them in the same order.
     */
    public static final String CHARSET_ATTR = "charset";
    public static final String HREF_ATTR = "href";
    public static final String HREFLANG_ATTR = "hreflang";
    public static final String TYPE_ATTR = "type";
    public static final String REL_ATTR = "rel";
    public static final String REV_ATTR = "rev";
    public static final String MEDIA_ATTR = "media";
    public static final String TARGET_ATTR = "target";

    private String charset = null;
    private String href = null;
    private String hreflang = null;
    private String type = null;
    private String rel = null;
    private String rev = null;
    private String media = null;
    /**
     * Each attribute stays null until its setter is called.
     */
    private String target = null;

    /**
     * Creates a new instance of Link
     */
    public Link() {
    }


    // javadoc inherited
    public boolean beginRender(Writer writer)
            throws IOException, UIControlException {
        // The start tag is written only if the base class returns true, and that result is passed
        // back unchanged.
        boolean rb = super.beginRender(writer);
        if (rb == true) {
            // START_TAG already ends with a space after the element name.
            writer.write(START_TAG);
            // render attributes; the same names in the same order as getAttributes
            renderStandardAttributes(writer);
            renderAttribute(writer, CHARSET_ATTR, getCharset());
            renderAttribute(writer, HREF_ATTR, getHref());
            renderAttribute(writer, HREFLANG_ATTR, getHreflang());
            renderAttribute(writer, TYPE_ATTR, getType());
            renderAttribute(writer, REL_ATTR, getRel());
            renderAttribute(writer, REV_ATTR, getRev());
            renderAttribute(writer, MEDIA_ATTR, getMedia());
            renderAttribute(writer, TARGET_ATTR, getTarget());
            // The element is empty, so it closes itself and there is no endRender.
            writer.write("/>");
        }
        return rb;
    }


    // javadoc inherited
    protected String getControlName() {
        return TAG_NAME;
    }


    // javadoc inherited
    protected Attributes getAttributes() {
        // Link's attributes are added after the base class's, so the standard attributes come
        // first, matching the order in beginRender.
        Attributes attr = super.getAttributes();
        addAttribute(attr, CHARSET_ATTR, getCharset());
        addAttribute(attr, HREF_ATTR, getHref());
        addAttribute(attr, HREFLANG_ATTR, getHreflang());
        addAttribute(attr, TYPE_ATTR, getType());
        addAttribute(attr, REL_ATTR, getRel());
        addAttribute(attr, REV_ATTR, getRev());
        addAttribute(attr, MEDIA_ATTR, getMedia());
        addAttribute(attr, TARGET_ATTR, getTarget());
        return attr;
    }


    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * @return the URI of the linked resource, written as given
     */
    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getHreflang() {
        return hreflang;
    }

    public void setHreflang(String hreflang) {
        this.hreflang = hreflang;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRel() {
        return rel;
    }

    public void setRel(String rel) {
        this.rel = rel;
    }

    public String getRev() {
        return rev;
    }

    public void setRev(String rev) {
        this.rev = rev;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
