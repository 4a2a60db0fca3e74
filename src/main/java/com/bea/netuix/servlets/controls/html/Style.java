package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

/**
 * Style sheet content, written in the document head. Like Script it carries its content in the
 * inline property.
 */
public class Style
        extends HtmlBase
        implements I18NAttrs {

    private static final String TAG_NAME = "style";

    /**
     * This spells out the element name instead of building it from TAG_NAME, so a change to one
     * must be made to the other.
     */
    private static final String START_TAG = "<style ";

    private static final String CLOSE_TAG = "</style>";

    /**
     * This names the content property. beginRender never writes inline as an attribute.
     */
    public static final String INLINE_ATTR = "inline";

    public static final String TYPE_ATTR = "type";

    public static final String MEDIA_ATTR = "media";

    public static final String TITLE_ATTR = "title";

    private String dir = null;

    private String lang = null;

    private String inline = null;

    private String type = null;

    private String media = null;

    private String title = null;

    /**
     * Creates a new instance of Style
     */
    public Style() {
    }

    /**
     * Render the opening style tag, followed by the inline content when there is any.
     */
    @Override
    public boolean beginRender(Writer writer) throws IOException, UIControlException {
        // Nothing is written unless the base class agrees to render, and its result is returned
        // unchanged.
        boolean rb = super.beginRender(writer);
        if (rb) {
            writer.write(START_TAG);
            // render attributes; the same names in the same order as getAttributes
            renderAttribute(writer, DIR_ATTR, getDir());
            renderAttribute(writer, LANG_ATTR, getLang());
            renderAttribute(writer, TYPE_ATTR, getType());
            renderAttribute(writer, MEDIA_ATTR, getMedia());
            renderAttribute(writer, TITLE_ATTR, getTitle());
            // The opening tag closes here, after the attributes and before the content.
            writer.write(">");

            String inline = getInline();
            // Null or whitespace-only content writes nothing between the tags, e.g. an inline of "
            // " leaves the element empty.
            if (inline != null && inline.trim().length() > 0) {
                // The style sheet text is written exactly as given.
                writer.write(inline);
            }
        }
        return rb;
    }

    @Override
    public void endRender(Writer writer) throws IOException, UIControlException {
        // The close tag is written before the base class's own end processing.
        writer.write(CLOSE_TAG);
        super.endRender(writer);
    }

    @Override
    protected String getControlName() {
        // The control name is the element name, "style".
        return TAG_NAME;
    }

    @Override
    protected Attributes getAttributes() {
        // Inline content is never added as an attribute.
        Attributes attr = super.getAttributes();
        addAttribute(attr, DIR_ATTR, getDir());
        addAttribute(attr, LANG_ATTR, getLang());
        addAttribute(attr, TYPE_ATTR, getType());
        addAttribute(attr, MEDIA_ATTR, getMedia());
        addAttribute(attr, TITLE_ATTR, getTitle());
        return attr;
    }

    /**
     * Each getter returns null while its value is unset.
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

    /**
     * @return the style sheet text written between the tags
     */
    public String getInline() {
        return inline;
    }

    public void setInline(String inline) {
        this.inline = inline;
    }

    /**
     * @return the style sheet language, e.g. "text/css"
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
