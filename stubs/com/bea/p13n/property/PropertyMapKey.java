/*
 * Stand-in for the personalization layer's property key, which no registry serves: the
 * property set and property name a profile value is stored under.
 */
package com.bea.p13n.property;

/**
 * Names a property of a property set. Implementations are equal when both names are.
 */
public interface PropertyMapKey {
    String getPropertySetName();

    String getPropertyName();
}
