package com.bea.netuix.servlets.controls.application.laf.render;

import com.bea.netuix.servlets.controls.application.laf.Tag;
import com.bea.netuix.servlets.controls.application.laf.genes.ChromosomeLocator;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;

/**
 * A render that provides XML with attributes rendering to a requested writer.  This is an abstract
 * class that converts the XML infoset formatting into either HTML or XHTML formatting depending the 
 * concrete subclass instantiated for the scope of the building render.
 *
 */
public abstract class GenericTagRenderer extends TagRenderer {
    /**
     * No-arg constructor.
     */
    public GenericTagRenderer() {
    }
    
    /**
     * Renders the supplied tag using the requested writer and the rendering instructions for the
     * element based on the supplied LAF.
     *
     * @param tag the <code>Tag</code> to be rendered, with its attributes
     * @param _writer the <code>Writer</code> to send the rendered text to, for this tag.
     * @param request the current request
     * @param chromosomeLocator defines whether the Skin---e.g., images, or Skeleton---e.g., href---
     * chromosome should be used to render the tag, or if a Theme is being used, which theme name to
     * be used for the Skin or Skeleton chromosomes.
     * @throws IOException in case of writer encountering a <code>java.io.IOException</code>
     */
    public void render(Tag tag, Writer _writer, HttpServletRequest request,
            ChromosomeLocator chromosomeLocator)
        throws IOException {
        // sanity
        if (tag == null) {
            throw new NullPointerException("tag");
        }
        if (_writer == null) {
            throw new NullPointerException("writer");
        }

        // A tag with a null name produces no output at all.
        String name = tag.getName();
        if (name != null) {
            // The whole tag is built in memory and sent in one write. If an attribute or text
            // lookup throws, nothing of this tag reaches _writer.
            StringBuilder writer = new StringBuilder(64);
            openStartTag(name, writer);
            for (String attrName : tag.getAttributeNames()) {
                if (attrName == null) {
                    // Attributes with null names are skipped silently.
                    continue; // punt
                }
                // Values are resolved against the request. A null value goes to the subclass's
                // name-only form, which may drop the attribute, write it bare, or throw.
                String attrValue = tag.getAttribute(attrName, request);
                if (attrValue != null) {
                    // Escaping happens here because the attribute method writes the value verbatim
                    // between double quotes.
                    attribute(attrName, escapeAttributeValue(attrValue, request), writer);
                }
                else {
                    attribute(attrName, writer);
                }
            }
            // The text decides the tag's shape. Non-null text, even "", gives <n ...>text</n>. No
            // text with a required end tag gives <n ...></n>. Otherwise closeStartTagNoContent
            // ends the tag.
            String text = tag.getText(chromosomeLocator, request);
            if (text != null) {
                closeStartTag(writer);
                text = escapeText(name, text);
                writer.append(text);
                endTag(name, writer);
            }
            else if (requiresEndTag(name)) {
                closeStartTag(writer);
                endTag(name, writer);
            }
            else {
                closeStartTagNoContent(writer);
            }
            _writer.write(writer.toString());
            writer = null;
        }
    }

    /**
     * Opens writing to the supplied writer with the name of the tag in question.
     * This is the "&lt;tagName" that is written.
     *
     * @param tagName the value returned from the tag getName method
     * @param writer the <code>Writer</code> to send the rendered text to, for this tag.
     * @throws IOException in case of writer encountering a <code>java.io.IOException</code>
     */
    protected void openStartTag(String tagName, StringBuilder writer)
        throws IOException {
        writer.append("<");
        writer.append(tagName);
    }

    /**
     * Closes writing to the supplied writer with the name of the tag in question.
     * This is the ">" that is written at the end of the begin tag.  It precedes
     * the tag body (if any) and the end tag statement.
     *
     * @param writer the <code>Writer</code> to send the rendered text to, for this tag.
     * @throws IOException in case of writer encountering a <code>java.io.IOException</code>.
     */
    protected void closeStartTag(StringBuilder writer)
        throws IOException {
        writer.append(">");
    }

    /**
     * Accepts the supplied attribute with name and value.  The value is written as given; callers
     * pass it already escaped.
     *
     * @param name The name of the attribute
     * @param value The value of the attribute
     * @param writer the <code>Writer</code> to send the rendered text to, for this tag.
     * @throws IOException in case of writer encountering a <code>java.io.IOException</code>
     */
    protected void attribute(String name, String value, StringBuilder writer)
        throws IOException {
        // No escaping is done here; the value must already be escaped for the output format.
        writer.append(" ");
        writer.append(name);
        writer.append("=\"");
        writer.append(value);
        writer.append("\"");
    }

    /**
     * Accept the supplied attribute name and append it to the supplied writer.  This method should not
     * be called with names for which there corresponding values are null.
     * 
     * @param name The name of the attribute
     * @param writer the <code>Writer</code> to send the rendered text to, for this tag.
     * @throws IOException in case of writer encountering a 
     * <code>java.io.IOException</code>
     */
    protected abstract void attribute(String name, StringBuilder writer) 
            throws IOException;

    /**
     * Closes the start tag of a tag in question that has no content.
     *
     * @param writer the <code>Writer</code> to send the rendered text to, for this tag.
     * @throws IOException in case of writer encountering a 
     * <code>java.io.IOException</code>
     */
    protected abstract void closeStartTagNoContent(StringBuilder writer)
        throws IOException;

    /**
     * Appends the "&lt;/tagName>" to the supplied writer.
     *
     * @param tagName the value returned from the tag getName method
     * @param writer the <code>Writer</code> to send the rendered text to, for this tag.
     * @throws java.io.IOException
     */
    protected void endTag(String tagName, StringBuilder writer)
        throws IOException {
        writer.append("</");
        writer.append(tagName);
        writer.append(">");
    }

    /**
     * Returns true if the tag always requires an end tag, false otherwise.
     *
     * @param tagName the value returned from the tag getName method
     * @return True if the tag always requires an end tag, false otherwise.
     */
    protected boolean requiresEndTag(String tagName) {
        // By default no tag needs an end tag, so a tag without text always takes the no-content
        // form.
        return false;
    }

    /**
     * Escapes an attribute value into an output appropriate format.
     *
     * @param text <code>String</code> to escape
     * @param request the current request
     * @return attribute value appropriate for target format
     */
    protected abstract String escapeAttributeValue(String text, HttpServletRequest request);

    /**
     * Escapes tag text content into an output appropriate format.
     *
     * @param tagName the value returned from the tag getName method
     * @param text <code>String</code> to escape
     * @return text appropriate for target format
     */
    protected abstract String escapeText(String tagName, String text);
}
