package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

/**
 * Renders an HTML del element for removed content. Optional cite and datetime follow the standard
 * attributes.
 */
public class Del extends StandardAttrs {

    private static final Debug DEBUG = Debug.getInstance(Del.class);

    private static final String TAG_NAME = "del";
    private static final String START_TAG = "<del ";
    private static final String CLOSE_TAG = "</del>";

    //This attribute may be used to specify a link to a document that explains the latest change made.
    public static final String CITE_ATTR = "cite";

    //This attribute specifies the date and time of a change. The value must be specified in ISO date format.
    public static final String DATETIME_ATTR = "datetime";

    private String cite = null;

    /**
     * Held and rendered as a plain string. Nothing here parses or reformats it as a date.
     */
    private String datetime = null;

    /**
     * Nothing is written unless the base render returns true. Attribute order is standard, cite,
     * then datetime, matching getAttributes.
     */
    public boolean beginRender(Writer writer) throws IOException, UIControlException {
        boolean rb = super.beginRender(writer);
        if(rb){
            writer.write(START_TAG);
            renderStandardAttributes(writer);
	        renderAttribute(writer, CITE_ATTR, getCite());
	        renderAttribute(writer, DATETIME_ATTR, getDatetime());
            writer.write(">");
        }

        return rb;
    }
    public void endRender(Writer writer) throws IOException, UIControlException {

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
        // Standard attributes first, then cite and datetime in beginRender's order. Keep the two
        // in step.
        Attributes attr = super.getAttributes();
        addAttribute(attr, CITE_ATTR, getCite());
        addAttribute(attr, DATETIME_ATTR, getDatetime());
        return attr;
    }

    public String getCite() {
        return cite;
    }
    public void setCite(String cite) {
        this.cite = cite;
    }
    public String getDatetime() {
        return datetime;
    }
    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
}
