package com.bea.netuix.laf;

/**
 * The markup format a skeleton renders: its type and the parts of the DOCTYPE written at the top
 * of the page. Values that a format does not have are null.
 */
public interface RenderFormat {

    /**
     * The markup family of a render format.
     */
    public enum Type {
        /**
         * Only these two families exist; code that switches on Type needs a branch for each.
         */
        HTML,
        XHTML
    }

    /**
     * @return the markup family, HTML or XHTML
     */
    public Type getType();

    /**
     * @return the root element name of the DOCTYPE, e.g. "html", or null for no DOCTYPE
     */
    public String getDoctypeName();

    /**
     * @return the public identifier of the DOCTYPE, or null
     */
    public String getDoctypePublicId();

    /**
     * @return the system identifier (DTD URI) of the DOCTYPE, or null
     */
    public String getDoctypeSystemId();

    /**
     * @return the namespace URI of the root element, or null
     */
    public String getNamespaceUri();

    /**
     * @return the system identifier of the schema, or null
     */
    public String getSchemaSystemId();
}
