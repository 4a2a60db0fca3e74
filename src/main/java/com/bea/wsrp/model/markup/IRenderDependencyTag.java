package com.bea.wsrp.model.markup;

import java.util.Set;

/**
 * An element a portlet needs in the page head, e.g. a script or link element.
 */
public interface IRenderDependencyTag {
    /**
     * The element name, e.g. "script".
     */
    String getName();

    /**
     * The text inside the element, or null.
     */
    String getText();

    void setText(String text);

    /**
     * The attribute names in their order.
     */
    Set<String> getAttributeNames();

    /**
     * Names come from getAttributeNames, which keeps the attributes in their order.
     */
    String getAttribute(String name);
}
