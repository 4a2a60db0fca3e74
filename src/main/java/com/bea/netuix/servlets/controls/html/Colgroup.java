package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

/**
 * Renders an HTML colgroup element. Unlike Col, it writes an open start tag so child elements can
 * follow, and endRender writes the close tag.
 */
public class Colgroup extends StandardAttrs {

    private static final Debug DEBUG = Debug.getInstance(Colgroup.class);

    // Element Colgroup is an HTML TABLE element
    private static final String TAG_NAME = "colgroup";
    private static final String START_TAG = "<colgroup ";
    private static final String CLOSE_TAG = "</colgroup>";

    //This attribute specifies the alignment of data and the justification of text in a cell.
    public static final String ALIGN_ATTR = "align";

    //This attribute specifies a single character within a text fragment to act as an axis for alignment.
    public static final String CHAR_ATTR = "char";

    //This attribute specifies the offset of the first occurrence of the alignment character on each line.
    public static final String CHAROFF_ATTR = "charoff";

    //This attribute, whose value must be an integer > zero, specifies the number of columns "spanned" by the COLGROUP element.
    public static final String SPAN_ATTR = "span";

    //This attribute specifies the vertical alignment of data in the cell.
    public static final String VALIGN_ATTR = "valign";

    //This specifies the width of the COL elements.
    public static final String WIDTH_ATTR = "width";

    private String align = null;

    /**
     * Named character because char is a Java keyword. The attribute is still rendered under the
     * name "char".
     */
    private String character = null;

    private String charoff = null;

    /**
     * Held and rendered as a plain string. No integer parsing happens here, so any text set is
     * written as given.
     */
    private String span = null;

    private String valign = null;

    private String width = null;

    /**
     * Nothing is written unless the base render returns true. Standard attributes come first, then
     * the column attributes in a fixed order, each of which may be null.
     */
    public boolean beginRender(Writer writer) throws IOException, UIControlException {
        boolean rb = super.beginRender(writer);
        if(rb){
            writer.write(START_TAG);
            renderStandardAttributes(writer);
	        renderAttribute(writer, ALIGN_ATTR, getAlign());
	        renderAttribute(writer, CHAR_ATTR, getCharacter());
	        renderAttribute(writer, CHAROFF_ATTR, getCharoff());
	        renderAttribute(writer, SPAN_ATTR, getSpan());
	        renderAttribute(writer, VALIGN_ATTR, getValign());
	        renderAttribute(writer, WIDTH_ATTR, getWidth());
            writer.write(">");
        }

        return rb;
    }
    public void endRender(Writer writer) throws IOException, UIControlException {

        // The close tag is written before super.endRender, so any base end work happens after the
        // element is closed.
        writer.write(CLOSE_TAG);
        super.endRender(writer);
    }

    protected String getControlName() {
        return TAG_NAME;
    }

    /**
     * @return Attributes - SAX 2 Attributes object with the name/value pairs available for this element type
     */
    protected Attributes getAttributes() {
        // Standard attributes first, then the same six names in beginRender's order. The two lists
        // must change together.
        Attributes attr = super.getAttributes();
        addAttribute(attr, ALIGN_ATTR, getAlign());
        addAttribute(attr, CHAR_ATTR, getCharacter());
        addAttribute(attr, CHAROFF_ATTR, getCharoff());
        addAttribute(attr, SPAN_ATTR, getSpan());
        addAttribute(attr, VALIGN_ATTR, getValign());
        addAttribute(attr, WIDTH_ATTR, getWidth());
        return attr;
    }

    public String getAlign() {
        return align;
    }
    public void setAlign(String align) {
        this.align = align;
    }
    public String getCharacter() {
        return character;
    }
    public void setCharacter(String character) {
        this.character = character;
    }
    public String getCharoff() {
        return charoff;
    }
    public void setCharoff(String charoff) {
        this.charoff = charoff;
    }
    public String getSpan() {
        return span;
    }
    public void setSpan(String span) {
        this.span = span;
    }
    public String getValign() {
        return valign;
    }
    public void setValign(String valign) {
        this.valign = valign;
    }
    public String getWidth() {
        return width;
    }
    public void setWidth(String width) {
        this.width = width;
    }
}
