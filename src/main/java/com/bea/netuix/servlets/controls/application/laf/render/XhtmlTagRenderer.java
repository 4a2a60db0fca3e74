package com.bea.netuix.servlets.controls.application.laf.render;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * <p>A <code>TagRenderer</code> that provides XHTML rendering to a requested writer.</p>
 *
 */
public class XhtmlTagRenderer extends XmlTagRenderer {
    /**
     * Singleton render.
     */
    public static final XhtmlTagRenderer INSTANCE = new XhtmlTagRenderer();

    /** 
     * These elements should not escape text when written - they write content using XML 
     * CDATA formatting.  Note that HTML 4 CDATA formatting is different than the XML
     * version - it simply reverses the semantics - in HTML 4, everything is assumed to 
     * be "CDATA" except for a limited number of exceptions.
     */
    private static final Set<String> tagsWithCdataContent;
    
    static {
        Set<String> set = new HashSet<String>();
        set.add("script");
        set.add("style");
        tagsWithCdataContent = Collections.unmodifiableSet(set);
    }
    
    /**
     * No-arg constructor.
     */
    public XhtmlTagRenderer() {
        super();
    }

    @Override
	protected void attribute(String name, StringBuilder writer)
        throws IOException {

        if (!suppressOnNullValue(name)) {
            // There are no bare attributes in XHTML, so a null value is written as name="name",
            // for example checked="checked". A null-valued id is still dropped.
            this.attribute(name, name, writer);
        }
    }
    
    @Override
	protected String escapeText(String tagName, String text) {
        if (tagsWithCdataContent.contains(tagName)) {
            // script and style text is wrapped in a CDATA section and is not escaped inside it.
            text = "<![CDATA[" + text + "]]>";
        } else {
            text = super.escapeText(tagName, text);
        }
        
        return text;
    }
}
