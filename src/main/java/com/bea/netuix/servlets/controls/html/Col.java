package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

/**
 * Renders an HTML col element. The start tag is written self-closed with "/>", so nothing is
 * written between it and the next element.
 */
public class Col extends StandardAttrs {

    private static final Debug DEBUG = Debug.getInstance(Col.class);

    // Element Col is an HTML TABLE element
    private static final String TAG_NAME = "col";
    private static final String START_TAG = "<col ";
    private static final String CLOSE_TAG = "</col>";

    //This attribute specifies the alignment of data and the justification of text in a cell.
    public static final String ALIGN_ATTR = "align";

    //This attribute specifies a single character within a text fragment to act as an axis for alignment.
    public static final String CHAR_ATTR = "char";

    //This attribute specifies the offset of the first occurrence of the alignment character on each line.
    public static final String CHAROFF_ATTR = "charoff";

    //This attribute, whose value must be an integer > zero, specifies the number of columns "spanned" by the COL element.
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
     * the column attributes in a fixed order. Every field starts null, so each value may be null.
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
            // Self-closed because a col element carries no content.
            writer.write("/>");
        }

        return rb;
    }

    protected String getControlName() {
        return TAG_NAME;
    }

    /**
     * @return Attributes - SAX 2 Attributes object with the name/value pairs available for this element type
     */
    protected Attributes getAttributes() {
        // Starts from the base attributes, so standard ones come first. Then it adds the same six
        // names in the order beginRender writes them. Keep this list in step with beginRender when
        // adding an attribute.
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
