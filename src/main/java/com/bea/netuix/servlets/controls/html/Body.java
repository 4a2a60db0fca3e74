package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

/**
 * document body
 */
public class Body
        extends StandardAttrs
        implements WindowEventAttrs {
    /**
     * the HTML 4.01 element name. This value is used in SML and in the JavaScript DOM.
     */
    private static final String TAG_NAME = "body";
    /**
     * start tag for rendering this control directly to HTML.
     */
    private static final String START_TAG = "<" + TAG_NAME + " ";
    /**
     * close tag for rendering this control directly to HTML.
     */
    private static final String CLOSE_TAG = "</" + TAG_NAME + ">";
    /**
     * onload event attribute.
     */
    private String _onload = null;
    /**
     * onunload event attribute.
     */
    private String _onunload = null;

    /**
     * Creates a new instance of Body
     */
    public Body() {
    }


    // javadoc inherited
    public boolean beginRender(Writer writer)
            throws IOException, UIControlException {
        // Body writes its tag only when the superclass begin step returns true. Everything
        // rendered between begin and end sits inside this element.
        boolean rb = super.beginRender(writer);
        if (rb == true) {
            writer.write(START_TAG);
            // render attributes
            renderStandardAttributes(writer);
            // The window event handlers follow the standard attributes. This list must match
            // getAttributes so both outputs carry the same handlers.
            renderAttribute(writer, "onload", get_onload());
            renderAttribute(writer, "onunload", get_onunload());
            writer.write(">");
        }
        return rb;
    }


    // javadoc inherited
    public void endRender(Writer writer)
            throws IOException, UIControlException {
        // The close tag comes before the superclass end step, the reverse of the order in
        // beginRender.
        writer.write(CLOSE_TAG);
        super.endRender(writer);
    }


    // javadoc inherited
    protected String getControlName() {
        return TAG_NAME;
    }


    // javadoc inherited
    protected Attributes getAttributes() {
        // Adds onload and onunload in the same order that beginRender writes them.
        Attributes attr = super.getAttributes();
        addAttribute(attr, "onload", get_onload());
        addAttribute(attr, "onunload", get_onunload());
        return attr;
    }


    // javadoc inherited from WindowEventAttrs
    public String get_onload() {
        return _onload;
    }


    // javadoc inherited from WindowEventAttrs
    public void set_onload(String _onload) {
        this._onload = _onload;
    }


    // javadoc inherited from WindowEventAttrs
    public String get_onunload() {
        return _onunload;
    }


    // javadoc inherited from WindowEventAttrs
    public void set_onunload(String _onunload) {
        this._onunload = _onunload;
    }
}
