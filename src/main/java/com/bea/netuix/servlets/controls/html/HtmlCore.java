/*
 * Adds the core id, class, style and title attributes to the HTML controls that extend it.
 * Subclasses call renderCoreAttributes while writing a start tag. getAttributes extends the SAX
 * list from HtmlBase with the same four values, and copyAttributes transfers them from another
 * instance.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

/**
 * abstract class for HTML tags carrying the core attributes (id, class, style, title).
 */
public abstract class HtmlCore extends HtmlBase {
    private static final Debug DEBUG = Debug.getInstance(HtmlCore.class);

    // attributes
    public static final String ID_ATTR = "id";
    public static final String CLASS_ATTR = "class";
    public static final String STYLE_ATTR = "style";
    public static final String TITLE_ATTR = "title";

    /**
     * Each field stays null until set, and null values are left out both when rendering and in
     * getAttributes.
     */
    private String htmlId = null;
    private String cssClass = null;
    private String style = null;
    private String title = null;

    /**
     * Writes the four attributes in the fixed order id, class, style, title, each preceded by a
     * space. With only class "nav" set, this writes class="nav" with a leading space.
     */
    protected void renderCoreAttributes(Writer writer) throws IOException, UIControlException {
        renderAttribute(writer, ID_ATTR, getHtmlId());
        renderAttribute(writer, CLASS_ATTR, getCssClass());
        renderAttribute(writer, STYLE_ATTR, getStyle());
        renderAttribute(writer, TITLE_ATTR, getTitle());
    }

    /**
     * Adds the four core values to the list from HtmlBase in the same order as
     * renderCoreAttributes, skipping nulls.
     */
    protected Attributes getAttributes() {
        Attributes attr = super.getAttributes();
        addAttribute(attr, ID_ATTR, getHtmlId());
        addAttribute(attr, CLASS_ATTR, getCssClass());
        addAttribute(attr, STYLE_ATTR, getStyle());
        addAttribute(attr, TITLE_ATTR, getTitle());
        return attr;
    }

    /** attributes getter + setter */
    public String getHtmlId() {
        return htmlId;
    }

    public void setHtmlId(String htmlId) {
        this.htmlId = htmlId;
    }

    public String getCssClass() {
        return cssClass;
    }

    public void setCssClass(String cssClass) {
        this.cssClass = cssClass;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * copy attributes from the original HtmlCore object
     *
     * @param htmlCore HtmlCore object
     */
    public void copyAttributes(HtmlCore htmlCore) {
        // The assert runs only when assertions are enabled; otherwise a null argument fails with a
        // NullPointerException on the next line. The fields are read directly, so the argument's
        // getters are never called, and only the String references are copied.
        assert (htmlCore != null);
        htmlId = htmlCore.htmlId;
        cssClass = htmlCore.cssClass;
        style = htmlCore.style;
        title = htmlCore.title;
    }
}
