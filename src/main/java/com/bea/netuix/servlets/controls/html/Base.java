package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

/**
 * Document base URI
 */
public class Base
        extends HtmlBase {
    /**
     * debug module for this class.
     */
    private static final Debug DEBUG = Debug.getInstance(Base.class);
    /**
     * the HTML 4.01 element name. This value is used in SML and in the JavaScript DOM.
     */
    private static final String TAG_NAME = "base";
    /**
     * start tag for rendering this control directly to HTML.
     */
    private static final String START_TAG = "<" + TAG_NAME + " ";
    /**
     * close tag for rendering this control directly to HTML.
     */
    private static final String CLOSE_TAG = "</" + TAG_NAME + ">";
    /**
     * the URI attribute name.
     */
    public static final String HREF_ATTR = "href";
    /**
     * this attribute specifies the location of a Web resource, thus defining a link between the source anchor and the destination anchor.
     */
    private String href = null;

    /**
     * Creates a new instance of Base
     */
    public Base() {
    }


    // javadoc inherited
    public boolean beginRender(Writer writer)
            throws IOException, UIControlException {
        // Base extends HtmlBase rather than StandardAttrs, so the only attribute rendered is href.
        boolean rb = super.beginRender(writer);
        if (rb == true) {
            // START_TAG ends with a space, so href follows it directly.
            writer.write(START_TAG);
            // render attributes
            renderAttribute(writer, Base.HREF_ATTR, getHref());
            // The element is self-closing, so there is no endRender and CLOSE_TAG is not written.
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
        // Adds only href on top of what HtmlBase supplies, matching the single attribute written
        // in beginRender.
        Attributes attr = super.getAttributes();
        addAttribute(attr, Base.HREF_ATTR, getHref());
        return attr;
    }


    /**
     * Returns the href attribute value.
     *
     * @return the href attribute value.
     */
    public String getHref() {
        return href;
    }


    /**
     * Sets the href attribute value.
     *
     * @param href the new href attribute value.
     */
    public void setHref(String href) {
        this.href = href;
    }
}
