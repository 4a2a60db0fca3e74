package com.bea.wsrp.model.markup;

/**
 * The user properties sent to a producer, each named "propertySet/property".
 */
public interface IUserProfile {
    /**
     * Adds a property; the value is sent as text (dates as ISO-8601 instants).
     */
    void addUserProperty(String name, Object value);

    /**
     * The text of the named property, or null when it was not sent.
     */
    String getUserProperty(String name);
}
