/*
 * Shared base for the HTML controls. It holds the markup fragments that subclasses join into tags,
 * writes single attributes straight to a Writer, and builds SAX Attributes lists for the same
 * values. Subclasses join BEGIN_TAG, their tag name and SPACE into a start tag, call
 * renderAttribute once per attribute, then close with END_TAG or END_BEGIN_TAG. getAttributes
 * returns a fresh AttributesImpl, which overriding subclasses extend through addAttribute;
 * addAttribute depends on that concrete type.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.nf.UIControlException;
import com.bea.netuix.servlets.controls.NetUIxControl;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public abstract class HtmlBase extends NetUIxControl {
    public static final String DEFAULT_NAME_SPACE_PREFIX = "html";
    public static final String DEFAULT_NAME_SPACE = "http://www.w3.org/1999/xhtml";

    protected static final String SPACE = " ";
    protected static final String BEGIN_ATTR_VALUE = "=\"";
    protected static final String END_ATTR_VALUE = "\"";

    protected static final String BEGIN_TAG = "<";
    protected static final String END_TAG = ">";
    protected static final String BEGIN_END_TAG = "</";
    protected static final String END_BEGIN_TAG = "/>";

    protected static final String SEMICOLON = ";";

    private final static String EMPTY_STRING = "";

    /**
     * A null name is rejected with a UIControlException, and a null value writes nothing.
     * Otherwise the output is a space, the name and the quoted value, so name "id" with value
     * "top" writes id="top" with a leading space. The value is written exactly as given.
     */
    protected static void renderAttribute(Writer writer, String name, String value) throws IOException, UIControlException {
        if (name != null) {
            if (value != null) {
                StringBuilder sb = new StringBuilder(SPACE);
                sb.append(name);
                sb.append(BEGIN_ATTR_VALUE);
                sb.append(value);
                sb.append(END_ATTR_VALUE);
                writer.write(sb.toString());
            }
        }
        else {
            throw new UIControlException(NetUIxExceptionTextFormatterFactory.getFormatter().htmlControlAttributeNameNull());
        }
    }

    /**
     * Boolean form for attributes such as disabled. True writes the name as its own value, giving
     * disabled="disabled" with a leading space, and false writes nothing. A null name still
     * throws.
     */
    protected static void renderAttribute(Writer writer, String name, boolean value) throws IOException, UIControlException {
        if (name != null) {
            if (value) {
                StringBuilder sb = new StringBuilder(SPACE);
                sb.append(name);
                sb.append(BEGIN_ATTR_VALUE);
                sb.append(name);
                sb.append(END_ATTR_VALUE);
                writer.write(sb.toString());
            }
        }
        else {
            throw new UIControlException(NetUIxExceptionTextFormatterFactory.getFormatter().htmlControlAttributeNameNull());
        }
    }

    // subclasses return their tag name
    protected String getControlName() {
        return EMPTY_STRING;
    }

    /**
     * Builds a new, empty AttributesImpl on each call, so each getAttributes chain in the
     * subclasses fills a separate list.
     */
    protected Attributes getAttributes() {
        return new AttributesImpl();
    }

    /**
     * Casts to AttributesImpl, so attrs must come from getAttributes. Null values are skipped, and
     * the namespace URI and type are passed as empty strings. The same list is returned so calls
     * can be chained.
     */
    protected static Attributes addAttribute(Attributes attrs, String localName, String value) {
        if (value != null) {
            ((AttributesImpl)attrs).addAttribute("", localName, localName, "", value);
        }
        return attrs;
    }

    /**
     * Unlike the boolean renderAttribute, false does not drop the attribute. It is added with an
     * empty value, while true adds the name as its value.
     */
    protected static Attributes addAttribute(Attributes attrs, String localName, boolean value) {
        ((AttributesImpl)attrs).addAttribute("", localName, localName, "", value ? localName : "");
        return attrs;
    }
}
