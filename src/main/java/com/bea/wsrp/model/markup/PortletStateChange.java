package com.bea.wsrp.model.markup;

/**
 * What a producer may do with the portlet state during an interaction: change it (readWrite),
 * clone the portlet first and change the clone (cloneBeforeWrite), or leave it (readOnly). The
 * names are the WSRP values.
 */
public enum PortletStateChange {
    /**
     * The constant names are sent as they stand, so renaming one changes the value on the wire.
     */
    readWrite, cloneBeforeWrite, readOnly
}
