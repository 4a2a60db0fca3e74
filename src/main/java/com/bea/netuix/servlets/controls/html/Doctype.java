/*
 * Writes an HTML 4.01 public document type declaration as a control. init supplies a default
 * declaration and DTD, and beginRender writes the declaration before deferring to the superclass,
 * whose result it returns.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;

import java.io.IOException;
import java.io.Writer;

public class Doctype extends HtmlBase {

    private String declaration;
    private String dtd;

    private static final String TAG_NAME = "doctype";
    public String DOCTYPE_START_TAG = "<!DOCTYPE HTML PUBLIC ";
    public String DOCTYPE_END_TAG = ">\n";

    public String DEFAULT_DECLARATION = "-//W3C//DTD HTML 4.01//EN";
    public String DEFAULT_DTD = "http://www.w3.org/TR/html4/strict.dtd";

    protected void init() {
        super.init();
        // Defaults apply only when no declaration was set. A caller who sets a declaration but no
        // DTD keeps a null DTD.
        if(getDeclaration() == null) {
            setDeclaration(DEFAULT_DECLARATION);
            setDtd(DEFAULT_DTD);
        }
    }

    /**
     * Unlike the tag controls, the declaration is written before the superclass begin step and
     * whatever its result.
     */
    public boolean beginRender(Writer writer) throws IOException, UIControlException {
        writer.write(DOCTYPE_START_TAG);
        writer.write("\"" + getDeclaration() + "\"");
        // With declaration "X" and no DTD, the output is <!DOCTYPE HTML PUBLIC "X"> followed by a
        // newline.
        if(getDtd() != null)
            writer.write(" \"" + getDtd() + "\"");
        writer.write(DOCTYPE_END_TAG);

        return super.beginRender(writer);
    }

    public String getDeclaration() {
        return declaration;
    }

    protected String getControlName() {
        return TAG_NAME;
    }

    public void setDeclaration(String declaration) {
        this.declaration = declaration;
    }
    public String getDtd() {
        return dtd;
    }
    public void setDtd(String dtd) {
        this.dtd = dtd;
    }
}
