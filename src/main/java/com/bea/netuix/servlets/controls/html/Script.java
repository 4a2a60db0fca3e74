package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControlException;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

/**
 * This control supplies a convenient way to specify script content and other attributes
 */
public class Script extends HtmlBase {

    private static final String TAG_NAME = "script";

    private static final String START_TAG = "<script ";

    private static final String CLOSE_TAG = "</script>";

    public static final String INLINE_ATTR = "inline";

    public static final String TYPE_ATTR = "type";

    public static final String SRC_ATTR = "src";

    public static final String CHARSET_ATTR = "charset";

    public static final String DEFER_ATTR = "defer";

    private String inline = null;

    private String type = null;

    private String src = null;

    private String charset = null;

    private boolean defer = false;

    // EVENT HANDLERS
    /**
     * Render the opening script tag, followed by the inline content when no src is set.
     * A root-relative src not starting with the context path gets the context path prepended.
     */
    @Override
    public boolean beginRender(Writer writer) throws IOException, UIControlException {
        // Unlike the other controls, the start tag is written before the superclass runs and
        // regardless of its result.
        writer.write(START_TAG);

        renderAttribute(writer, TYPE_ATTR, getType());
        renderAttribute(writer, CHARSET_ATTR, getCharset());
        renderAttribute(writer, DEFER_ATTR, isDefer());

        String src = getSrc();
        String inline = getInline();

        // When src is set, inline content is never written, even if present.
        if (src != null) {
            UIContext context = getContext();
            // Prepends the request context path to a root-relative src that does not already start
            // with it. With context path "/portal", "/js/a.js" becomes "/portal/js/a.js", while
            // "/portal/js/a.js" is left as it is.
            if (src.startsWith("/") && !src.startsWith("//")
                    && !src.startsWith(context.getServletRequest().getContextPath())) {
                src = context.getServletRequest().getContextPath() + src;
            }
            renderAttribute(writer, SRC_ATTR, src);

            writer.write(">");
        } else if (inline != null && inline.trim().length() > 0) {
            writer.write(">");
            writer.write(inline);
        } else {
            writer.write(">");
        }

        // The superclass result becomes this method's result.
        return super.beginRender(writer);
    }

    @Override
    public void endRender(Writer writer) throws IOException, UIControlException {
        writer.write(CLOSE_TAG);
        super.endRender(writer);
    }

    @Override
    protected String getControlName() {
        return TAG_NAME;
    }

    @Override
    protected Attributes getAttributes() {
        Attributes attr = super.getAttributes();
        addAttribute(attr, TYPE_ATTR, getType());
        addAttribute(attr, CHARSET_ATTR, getCharset());
        addAttribute(attr, DEFER_ATTR, isDefer());

        // Applies the same context path rule as beginRender. Inline content is never added as an
        // attribute.
        String src = getSrc();
        if (src != null) {
            UIContext context = getContext();
            if (src.startsWith("/") && !src.startsWith("//")
                    && !src.startsWith(context.getServletRequest().getContextPath())) {
                src = context.getServletRequest().getContextPath() + src;
            }
            addAttribute(attr, SRC_ATTR, src);
        }
        return attr;
    }

    // Property 'src'
    public String getSrc() {
        return this.src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    // Property 'inline'
    public String getInline() {
        return this.inline;
    }

    public void setInline(String inline) {
        this.inline = inline;
    }

    // Property 'type'
    /**
     * @return the mime type
     */
    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public boolean isDefer() {
        return defer;
    }

    public void setDefer(boolean defer) {
        this.defer = defer;
    }

    /**
     * @param booleanValue indicates whether the script has been deferred.  String conversion is performed
     *                     by {@link Boolean#parseBoolean(String)}
     */
    public void setDefer(String booleanValue) {
        // parseBoolean gives true only for "true" in any letter case. Null or any other text sets
        // defer to false.
        this.defer = Boolean.parseBoolean(booleanValue);
    }

    /**
     * @param space ignored
     */
    public void setSpace(String space) {

    }

    /**
     * @return always <code>null</code>
     */
    public String getSpace() {
        return null;
    }

    /**
     * Uses the inline, type, src, charset, and defer attributes to compare this Script instance with others.  All
     * other upstream members are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Script)) return false;

        // equals and hashCode use the same five fields, so equal instances always share a hash
        // code.
        final Script script = (Script) o;

        if (defer != script.defer) return false;
        if (charset != null ? !charset.equals(script.charset) : script.charset != null) return false;
        if (inline != null ? !inline.equals(script.inline) : script.inline != null) return false;
        if (src != null ? !src.equals(script.src) : script.src != null) return false;
        if (type != null ? !type.equals(script.type) : script.type != null) return false;

        return true;
    }

    /**
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        int result;
        result = (inline != null ? inline.hashCode() : 0);
        result = 29 * result + (type != null ? type.hashCode() : 0);
        result = 29 * result + (src != null ? src.hashCode() : 0);
        result = 29 * result + (charset != null ? charset.hashCode() : 0);
        result = 29 * result + (defer ? 1 : 0);
        return result;
    }


    /**
     * Allocate a new <code>Script</code> instance whose value is equal to this one
     *
     * @return copy of this Script.  Subclasses should override this method return an instance of the subclass type.
     */
    public Script copy() {
        // Copies only the five Script fields. Inherited state of the new instance keeps its
        // defaults.
        Script copy = new Script();

        copy.inline =  this.inline;
        copy.type =    this.type;
        copy.src =     this.src;
        copy.charset = this.charset;
        copy.defer =   this.defer;

        return copy;
    }
}
