package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

/**
 * Client-side image map area definition
 */
public class Area
        extends StandardAttrs
        implements KeyboardAttrs {
    /**
     * debug module for this class.
     */
    private static final Debug DEBUG = Debug.getInstance(Area.class);
    /**
     * the HTML 4.01 element name. This value is used in SML and in the JavaScript DOM.
     */
    private static final String TAG_NAME = "area";
    /**
     * start tag for rendering this control directly to HTML.
     */
    private static final String START_TAG = "<" + TAG_NAME + " ";
    /**
     * close tag for rendering this control directly to HTML.
     */
    private static final String CLOSE_TAG = "</" + TAG_NAME + ">";

    /**
     * the alternative text attribute name.
     */
    public static final String ALT_ATTR = "alt";
    /**
     * the control coordinates attribute name.
     */
    public static final String COORDS_ATTR = "coords";
    /**
     * the URI attribute name.
     */
    public static final String HREF_ATTR = "href";
    /**
     * the no href attribute name.
     */
    public static final String NOHREF_ATTR = "nohref";
    /**
     * the control shape attribute name.
     */
    public static final String SHAPE_ATTR = "shape";
    /**
     * alternate text for user agents not rendering the normal content of this control.
     */
    private String alt = null;
    /**
     * comma-separated list of lengths, defining an active region geometry.
     */
    private String coords = null;
    /**
     * this attribute specifies the location of a Web resource, thus defining a link between the source anchor and the destination anchor.
     */
    private String href = null;
    /**
     * this boolean attribute indicates that this control is used to define a no-click sensitive area.
     */
    private boolean nohref = false;
    /**
     * the shape of a region. Possible values are: rect | circle | poly | default
     */
    private String shape = null;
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
     * Creates a new instance of Area.
     */
    public Area() {
    }


    // javadoc inherited
    public boolean beginRender(Writer writer)
            throws IOException, UIControlException {
        // Area renders as a single self-closing tag, so there is no endRender override and no
        // content between tags.
        boolean rb = super.beginRender(writer);
        if (rb == true) {
            // START_TAG ends with a space, so the standard attributes follow directly.
            writer.write(START_TAG);
            // render attributes
            renderStandardAttributes(writer);
            // Keyboard attributes come right after the standard ones. This list must stay in step
            // with getAttributes so the HTML output and the SAX attributes carry the same set.
            renderAttribute(writer, "accesskey", getAccesskey());
            renderAttribute(writer, "tabindex", getTabindex());
            renderAttribute(writer, "onblur", get_onblur());
            renderAttribute(writer, "onfocus", get_onfocus());
            renderAttribute(writer, Area.ALT_ATTR, getAlt());
            renderAttribute(writer, Area.COORDS_ATTR, getCoords());
            renderAttribute(writer, Area.HREF_ATTR, getHref());
            // nohref is a boolean and goes through the boolean overload of renderAttribute, unlike
            // the string attributes around it.
            renderAttribute(writer, Area.NOHREF_ATTR, isNohref());
            renderAttribute(writer, Area.SHAPE_ATTR, getShape());
            // "/>" closes the element here, which is why CLOSE_TAG is never written.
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
        // Adds the same attributes in the same order as beginRender. Any attribute added to one
        // method needs adding to the other.
        Attributes attr = super.getAttributes();
        addAttribute(attr, "accesskey", getAccesskey());
        addAttribute(attr, "tabindex", getTabindex());
        addAttribute(attr, "onblur", get_onblur());
        addAttribute(attr, "onfocus", get_onfocus());
        addAttribute(attr, Area.ALT_ATTR, getAlt());
        addAttribute(attr, Area.COORDS_ATTR, getCoords());
        addAttribute(attr, Area.HREF_ATTR, getHref());
        // A boolean is passed here too, so its handling follows the boolean addAttribute overload.
        addAttribute(attr, Area.NOHREF_ATTR, isNohref());
        addAttribute(attr, Area.SHAPE_ATTR, getShape());
        return attr;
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
        // The tab index is stored as the text given; the 0 to 32767 range in the field comment is
        // not checked here.
        this.tabindex = tabindex;
    }


    // JavaDoc inherited from KeyboardAttrs
    public String get_onblur() {
        return onblur;
    }


    // JavaDoc inherited from KeyboardAttrs
    public void set_onblur(String onblur) {
        this.onblur = onblur;
    }


    // JavaDoc inherited from KeyboardAttrs
    public String get_onfocus() {
        return onfocus;
    }


    // JavaDoc inherited from KeyboardAttrs
    public void set_onfocus(String onfocus) {
        this.onfocus = onfocus;
    }


    /**
     * Returns the coords attribute value.
     *
     * @return the coords attribute value
     */
    public String getCoords() {
        return coords;
    }


    /**
     * Sets the coords attribute value.
     *
     * @param coords the new coords attribute value
     */
    public void setCoords(String coords) {
        // Coords are kept as one string; their meaning depends on the shape attribute, and the two
        // are not checked against each other here.
        this.coords = coords;
    }


    /**
     * Returns the shape for this area.
     *
     * @return the area shape.
     */
    public String getShape() {
        return shape;
    }


    /**
     * Sets the shape for this area.
     *
     * @param shape the new area shape.
     */
    public void setShape(String shape) {
        this.shape = shape;
    }


    /**
     * Returns the href attribute.
     *
     * @return the href attribute value.
     */
    public String getHref() {
        return href;
    }


    /**
     * Sets the href attribute.
     *
     * @param href the new href attribute value.
     */
    public void setHref(String href) {
        this.href = href;
    }


    /**
     * Returns true if this area defines no link.
     *
     * @return true if this area defines no link.
     */
    public boolean isNohref() {
        return nohref;
    }


    /**
     * Sets the state indicating if this area defines no link.
     *
     * @param nohref the new state indicating if this area defines no link.
     */
    public void setNohref(boolean nohref) {
        this.nohref = nohref;
    }


    /**
     * Returns the alternative text.
     *
     * @return the alternative text.
     */
    public String getAlt() {
        return alt;
    }


    /**
     * Sets the alternative text.
     *
     * @param alt the new alternative text.
     */
    public void setAlt(String alt) {
        this.alt = alt;
    }
}
