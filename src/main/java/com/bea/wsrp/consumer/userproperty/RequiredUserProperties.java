package com.bea.wsrp.consumer.userproperty;

/**
 * Which user properties a portlet wants sent to its producer: all, none, or the specified ones.
 */
public interface RequiredUserProperties {
    /**
     * The flags need not exclude one another. RequiredUserPropertiesImpl checks none before all.
     */
    boolean isAll();

    boolean isNone();

    boolean isSpecified();

    /**
     * True when the property of the property set is to be sent.
     */
    boolean isPropertyRequired(String propertySetName, String propertyName);
}
