package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.servlets.controls.application.laf.genes.ChromosomeLocator;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * A color scheme tag with a name, attributes and text content. Values may be
 * resolved for the current <code>ChromosomeLocator</code> and request.
 */
public interface Tag {

    /**
     * The tag name.
     */
    String getName();

    /**
     * The collection of attribute names defined by the color scheme for this
     * tag.<br>
     *
     * @return tag attribute names.
     */
    Set<String> getAttributeNames();

    /**
     * Get the value for the given attribute of this tag.
     */
    String getAttribute(String name);

    /**
     * Get the value for the given attribute of this tag, evaluated for the
     * given request.
     *
     * @param name an attribute name to retrieve the value of.
     * @param request the servlet request to use for evaluation.
     *
     * @return the String value of the attribute.
     */
    String getAttribute(String name, HttpServletRequest request);

    /**
     * The content of the tag.
     *
     * @return the tag content
     */
    String getText();

    /**
     * Retrieves text associated with the color scheme tag, resolved using the
     * specified locator and request.
     *
     * @param nodeLocator the current locator
     * @param request     the HttpServletRequest
     * @return the text
     * @see #getText()
     */
    String getText(ChromosomeLocator nodeLocator, HttpServletRequest request);

    /**
     * Retrieves the resource key that will be used to resolve the text
     * associated with the color scheme tag, for the specified locator and
     * request.
     *
     * @param nodeLocator the current locator
     * @param request     the HttpServletRequest
     * @return the resource key
     * @see #getText()
     */
    String getResourceKey(ChromosomeLocator nodeLocator, HttpServletRequest request);
}
