/*
 * Renders the head element with the dir, lang and profile attributes held in its own fields.
 * beginRender writes the start tag and endRender writes the closing tag. getAttributes adds the
 * same three values as SAX attributes to the list started by HtmlBase. The class extends HtmlBase
 * directly, and its beginRender writes only these three attributes, with no id, class, style or
 * title.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.UIControlException;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.xml.sax.Attributes;

public class Head extends HtmlBase implements I18NAttrs {

    private static final String TAG_NAME = "head";
    private static final String START_TAG = BEGIN_TAG + TAG_NAME + SPACE;
    private static final String CLOSE_TAG = BEGIN_END_TAG + TAG_NAME + END_TAG;

    private String dir;
    private String lang;

    // attributes
    public static final String PROFILE_ATTR = "profile";
    private String profile;

    public Head() {
        super();
    }

    // render
    public boolean beginRender(Writer writer) throws IOException, UIControlException {
        // The tag is written only when the superclass's beginRender returns true, and that boolean
        // is returned to the caller unchanged.
        boolean rb = super.beginRender(writer);
        if (rb) {
            writer.write(START_TAG);
            // renderAttribute skips null fields. With only lang set to "en", the output is "<head
            // ", then lang="en" with a leading space, then ">".
            renderAttribute(writer, DIR_ATTR, getDir());
            renderAttribute(writer, LANG_ATTR, getLang());
            renderAttribute(writer, PROFILE_ATTR, getProfile());
            writer.write(END_TAG);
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
     * Starts from the empty AttributesImpl built by HtmlBase and adds dir, lang and profile,
     * leaving out any that are null.
     */
    protected Attributes getAttributes() {
        Attributes attr = super.getAttributes();
        addAttribute(attr, DIR_ATTR, getDir());
        addAttribute(attr, LANG_ATTR, getLang());
        addAttribute(attr, PROFILE_ATTR, getProfile());
        return attr;
    }

    // getter + setter
    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    private void addChildren(List<? extends UIControl> children) {
        if (children != null) {
            for (UIControl child : children) {
                addChild(child);
            }
        }
    }
}
