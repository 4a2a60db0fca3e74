package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

/**
 * Renders an HTML form element. Action, accept, accept-charset, enctype and method follow the
 * standard attributes, each written only from what was set.
 */
public class Form extends StandardAttrs {

    private static final Debug DEBUG = Debug.getInstance(Form.class);

    private static final String TAG_NAME = "form";
    private static final String START_TAG = "<form ";
    private static final String CLOSE_TAG = "</form>";

    // This attribute specifies the URI of a program that processes the form information. This may be a script that is executed on the server, an email address or a link to some fixed data.
    public static final String ACTION_ATTR = "action";

    //This attribute contains a comma-separated list of media types such as text/html or image/png that the server processing this form will handle correctly. User agents may use this information to filter out form controls that the user agent doesn't handle.
    public static final String ACCEPT_ATTR = "accept";

    //This attribute specifies the list of character encodings that the server processing the form accepts. Typically "us-ascii" is used. The default value is "unknown", meaning that the user agent might propose an encoding based on knowledge of the document's encoding.
    public static final String ACCEPT_CHARSET_ATTR = "accept-charset";

    //This attribute specifies the MIME (Multipurpose Internet Mail Extensions) encoding type to be used to send the form data to the server. If there is more than one value, they must be separated by commas and not spaces.
    public static final String ENCTYPE_ATTR = "enctype";

    //This attribute specifies the HTTP method (either GET or POST) used for form submission.
    public static final String METHOD_ATTR = "method";

    private String action = null;

    private String accept = null;

    /**
     * Underscored because a hyphen cannot appear in a Java identifier. It is rendered under the
     * name "accept-charset", and its accessors keep the underscore.
     */
    private String accept_charset = null;

    private String enctype = null;

    private String method = null;

    /**
     * Nothing is written unless the base render returns true. Standard attributes come first, then
     * the form attributes in a fixed order. All fields start null.
     */
    public boolean beginRender(Writer writer) throws IOException, UIControlException {
        boolean rb = super.beginRender(writer);
        if(rb){
            writer.write(START_TAG);
            renderStandardAttributes(writer);
	        renderAttribute(writer, ACTION_ATTR, getAction());
	        renderAttribute(writer, ACCEPT_ATTR, getAccept());
	        renderAttribute(writer, ACCEPT_CHARSET_ATTR, getAccept_charset());
	        renderAttribute(writer, ENCTYPE_ATTR, getEnctype());
	        renderAttribute(writer, METHOD_ATTR, getMethod());
            writer.write(">");
        }

        return rb;
    }

    public void endRender(Writer writer) throws IOException, UIControlException {

        // The close tag is written before super.endRender, so any base end work happens after the
        // form is closed.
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
        // Standard attributes first, then the five form attributes in beginRender's order. Keep
        // both lists in step when adding one.
        Attributes attr = super.getAttributes();
        addAttribute(attr, ACTION_ATTR, getAction());
        addAttribute(attr, ACCEPT_ATTR, getAccept());
        addAttribute(attr, ACCEPT_CHARSET_ATTR, getAccept_charset());
        addAttribute(attr, ENCTYPE_ATTR, getEnctype());
        addAttribute(attr, METHOD_ATTR, getMethod());
        return attr;
    }

    public String getAction() {
        return action;
    }
    public void setAction(String action) {
        this.action = action;
    }
    public String getAccept() {
        return accept;
    }
    public void setAccept(String accept) {
        this.accept = accept;
    }
    public String getAccept_charset() {
        return accept_charset;
    }
    public void setAccept_charset(String acceptCharset) {
        accept_charset = acceptCharset;
    }
    public String getEnctype() {
        return enctype;
    }
    public void setEnctype(String enctype) {
        this.enctype = enctype;
    }
    public String getMethod() {
        return method;
    }
    public void setMethod(String method) {
        this.method = method;
    }
}
