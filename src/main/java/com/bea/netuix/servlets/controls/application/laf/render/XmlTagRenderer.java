package com.bea.netuix.servlets.controls.application.laf.render;

import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.xml.util.XmlUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>A <code>TagRenderer</code> that provides XML rendering to a requested writer.</p>
 *
 */
public class XmlTagRenderer extends GenericTagRenderer {
    /**
     * Singleton render.
     */
    public static final XmlTagRenderer INSTANCE = new XmlTagRenderer();

    /**
     * Only subclasses consult this set. This class's own name-only attribute method throws no
     * matter which name it is given.
     */
    private static final Set<String> attrsToSuppressOnNullValue;

    static {
        Set<String> set = new HashSet<String>();
        set.add("id");
        attrsToSuppressOnNullValue = Collections.unmodifiableSet(set);
    }

    /**
     * No-arg constructor.
     */
    public XmlTagRenderer() {
        super();
    }

    protected boolean suppressOnNullValue(String attrName) {
        return attrsToSuppressOnNullValue.contains(attrName);
    }

    /**
     * Attributes without values are not supported in generic XML rendering.
     *
     * @param name The name of the attribute
     * @param writer the <code>Writer</code> to send the rendered text to, for this tag.
     * @throws UnsupportedOperationException always
     */
    @Override
	protected void attribute(String name, StringBuilder writer)
            throws IOException {
        String err = NetUIxExceptionTextFormatterFactory.getFormatter().genericXmlRenderingWithoutValues();
        // Any attribute with a null value fails the whole tag. Because GenericTagRenderer buffers
        // the tag first, no part of it is written.
        throw new UnsupportedOperationException(err);
    }

    /**
     * Closes writing to the supplied writer with an ending delimiter for the tag in question "/&gt;".
     *
     * @param writer the <code>Writer</code> to send the rendered text to, for this tag.
     * @throws IOException in case of writer encountering a <code>java.io.IOException</code>
     */
    @Override
	protected void closeStartTagNoContent(StringBuilder writer)
        throws IOException {
        // Elements without content self-close, for example <br/>. XhtmlTagRenderer inherits this.
        writer.append("/>");
    }

    /**
     * Escapes an attribute value into an output appropriate format.
     *
     * @param attrValue <code>String</code> to escape
     * @param request the current request
     * @return attribute value appropriate for target format
     */
    @Override
	protected String escapeAttributeValue(String attrValue, HttpServletRequest request) {
        // Unlike the HTML renderer, escaping here does not depend on the request.
        return XmlUtils.xmlEncodeAttribute(attrValue);
    }

    /**
     * Escapes text into an XML character data format.
     *
     * @param tagName the value returned from the tag getName method
     * @param text string to escape
     * @return text appropriate for target format
     */
    @Override
	protected String escapeText(String tagName, String text) {
        return XmlUtils.xmlEncodeCharacterData(text);
    }
}
