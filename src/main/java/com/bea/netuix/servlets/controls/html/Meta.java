package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

/**
 * Generic meta-information, written in the document head. Like Title it takes only the dir and
 * lang attributes besides its own.
 */
public class Meta
        extends HtmlBase
        implements I18NAttrs {
    /**
     * the HTML 4.01 element name. This value is used in SML and in the JavaScript DOM.
     */
    private static final String TAG_NAME = "meta";
    /**
     * start tag for rendering this control directly to HTML.
     */
    private static final String START_TAG = "<" + TAG_NAME + " ";

    /**
     * the HTTP response header name attribute; its property is httpEquiv.
     */
    public static final String HTTP_EQUIV_ATTR = "http-equiv";
    /**
     * The remaining attribute names are the same as their property names. Only http-equiv differs,
     * as httpEquiv.
     */
    public static final String NAME_ATTR = "name";
    public static final String CONTENT_ATTR = "content";
    public static final String SCHEME_ATTR = "scheme";

    /**
     * Every attribute starts null, meaning unset until its setter is called.
     */
    private String dir = null;
    private String lang = null;
    private String httpEquiv = null;
    private String name = null;
    private String content = null;
    private String scheme = null;

    /**
     * Creates a new instance of Meta
     */
    public Meta() {
    }


    // javadoc inherited
    public boolean beginRender(Writer writer)
            throws IOException, UIControlException {
        // Nothing is written unless the base class agrees to render, and its result is returned
        // unchanged.
        boolean rb = super.beginRender(writer);
        if (rb == true) {
            // START_TAG already ends with the space that comes before the first attribute.
            writer.write(START_TAG);
            // render attributes; the same names in the same order as getAttributes
            renderAttribute(writer, DIR_ATTR, getDir());
            renderAttribute(writer, LANG_ATTR, getLang());
            // This is written under the hyphenated HTML name, not under the property name
            // httpEquiv.
            renderAttribute(writer, HTTP_EQUIV_ATTR, getHttpEquiv());
            renderAttribute(writer, NAME_ATTR, getName());
            renderAttribute(writer, CONTENT_ATTR, getContent());
            renderAttribute(writer, SCHEME_ATTR, getScheme());
            // The element is empty, so it closes itself and there is no endRender.
            writer.write("/>");
        }
        return rb;
    }


    // javadoc inherited
    protected String getControlName() {
        // The control name is the element name, "meta".
        return TAG_NAME;
    }


    // javadoc inherited
    protected Attributes getAttributes() {
        // This adds the same attributes, in the same order, as beginRender writes them. An
        // attribute added in one place must also be added in the other.
        Attributes attr = super.getAttributes();
        addAttribute(attr, DIR_ATTR, getDir());
        addAttribute(attr, LANG_ATTR, getLang());
        addAttribute(attr, HTTP_EQUIV_ATTR, getHttpEquiv());
        addAttribute(attr, NAME_ATTR, getName());
        addAttribute(attr, CONTENT_ATTR, getContent());
        addAttribute(attr, SCHEME_ATTR, getScheme());
        return attr;
    }


    /**
     * Each getter returns null while its attribute is unset.
     */
    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getHttpEquiv() {
        return httpEquiv;
    }

    public void setHttpEquiv(String httpEquiv) {
        this.httpEquiv = httpEquiv;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
}
