package com.bea.netuix.servlets.controls.application.laf.render;

import com.bea.netuix.util.StringUtils;
import com.bea.portlet.GenericURL;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * A render that provides HTML rendering to a requested writer.
 *
 */
public class HtmlTagRenderer extends GenericTagRenderer {
    /**
     * Singleton render.
     */
    public static final HtmlTagRenderer INSTANCE = new HtmlTagRenderer();

    /**
     * Elements that are required to write out the end tag in HTML.
     */
    private static final Set<String> tagsWithRequiredEndTags;
    /**
     * The content of script and style elements is not entity-escaped.
     */
    private static final Set<String> tagsWithCdataContent;
    /**
     * An id with a null value is dropped entirely. Other null-valued attributes are written bare,
     * for example " checked".
     */
    private static final Set<String> attrsToSuppressOnNullValue;

    static {
        Set<String> set = new HashSet<String>();
        set.add("script");
        set.add("style");
        set.add("title");
        // title is listed as well, so a title with no text still renders as <title></title>.
        tagsWithRequiredEndTags = Collections.unmodifiableSet(set);

        set = new HashSet<String>();
        set.add("script");
        set.add("style");
        tagsWithCdataContent = Collections.unmodifiableSet(set);

        set = new HashSet<String>();
        set.add("id");
        attrsToSuppressOnNullValue = Collections.unmodifiableSet(set);
    }

    /**
     * No-arg constructor.
     */
    public HtmlTagRenderer() {
    }

    protected boolean requiresEndTag(String tagName) {
        return tagsWithRequiredEndTags.contains(tagName);
    }

    protected boolean suppressOnNullValue(String attrName) {
        return attrsToSuppressOnNullValue.contains(attrName);
    }

    /**
     * Accepts the supplied attribute with name and value.  If the value is the same as the attribute name, only the name
     * is written.  The attribute is written as is by the HTML render.
     *
     * @param name The name of the attribute.
     * @param value The value of the attribute
     * @param writer the <code>Writer</code> to send the rendered text to, for this tag.
     * @throws java.io.IOException in case of writer encountering a <code>java.io.IOException</code>
     */
    protected void attribute(String name, String value, StringBuilder writer)
        throws IOException {

        // When the value equals the name, the minimized form is used, so selected="selected"
        // becomes " selected". The comparison is exact and case-sensitive.
        if (name.equals(value)) {
            writer.append(" ");
            writer.append(name);
        } else {
            super.attribute(name, value, writer);
        }
    }

    /**
     * Attribute is only written if not on the suppression list.  The attribute is written as is by the HTML render.
     *
     * @param name The name of the attribute
     * @param writer the <code>Writer</code> to send the rendered text to, for this tag.
     * @throws java.io.IOException in case of writer encountering a <code>java.io.IOException</code>
     */
    @Override
	protected void attribute(String name, StringBuilder writer)
        throws IOException {

        if (!suppressOnNullValue(name)) {
            writer.append(" ");
            writer.append(name);
        }
    }

    /**
     * Closes writing to the supplied writer with an ending delimiter for the tag in question "&gt;".
     *
     * @param writer the <code>Writer</code> to send the rendered text to, for this tag.
     * @throws IOException in case of writer encountering a <code>java.io.IOException</code>
     */
    protected void closeStartTagNoContent(StringBuilder writer)
        throws IOException {
        // Content-less HTML elements end with a plain ">" and no closing tag.
        writer.append(">");
    }

    /**
     * Escapes attribute values into an HTML format: &amp;--&gt;&amp;amp; when the request uses ampersand entities.
     *
     * @param attrValue <code>String</code> to escape.
     * @param request the current request
     * @return attribute value appropriate for target format.
     */
    protected String escapeAttributeValue(String attrValue, HttpServletRequest request) {
        String result = attrValue;
        // "&" is escaped only when GenericURL.useAmpEntity(request) is true. Quotes, "<" and ">"
        // are never escaped here.
        if (GenericURL.useAmpEntity(request)) {
            result = StringUtils.replaceGlobal(attrValue, "&", "&amp;");
        }
        return result;
    }

    /**
     * Escapes text into an HTML format: &amp;--&gt;&amp;amp;, and
     * &lt;--&gt;&amp;lt; and &gt;--&gt;&amp;gt; unless the tag name is a
     * cdata element
     *
     * @param result <code>String</code> to escape
     * @return text appropriate for target format
     */
    protected String escapeText(String tagName, String result) {
        // "&" must be replaced first. Otherwise the "&" in "&lt;" would be escaped again: "a<b"
        // gives "a&lt;b", not "a&amp;lt;b".
        if (!tagsWithCdataContent.contains(tagName)) {
            result = StringUtils.replaceGlobal(result, "&", "&amp;");
            result = StringUtils.replaceGlobal(result, "<", "&lt;");
            result = StringUtils.replaceGlobal(result, ">", "&gt;");
        }
        return result;
    }
}
