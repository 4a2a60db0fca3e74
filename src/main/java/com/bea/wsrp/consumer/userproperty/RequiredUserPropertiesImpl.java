/*
 * Answers isPropertyRequired from the portlet's three flags and its list of names. The list is
 * copied in the constructor, so later changes to the caller's collection do not reach it. A null
 * collection becomes an empty list.
 */
package com.bea.wsrp.consumer.userproperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The required user properties of a portlet, as its &lt;required-user-properties&gt; element
 * gives them. A specified property is named "propertySet/property", or just "property" for the
 * property in any property set.
 */
public class RequiredUserPropertiesImpl implements RequiredUserProperties, Serializable {
    private static final long serialVersionUID = 1L;

    private final boolean all;

    private final boolean none;

    private final boolean specified;

    private final List<String> specifiedProperties;

    public RequiredUserPropertiesImpl(boolean all, boolean none, boolean specified,
                                      Collection<String> specifiedProperties) {
        this.all = all;
        this.none = none;
        this.specified = specified;
        this.specifiedProperties = specifiedProperties == null ? new ArrayList<String>(0)
            : new ArrayList<String>(specifiedProperties);
    }

    public boolean isAll() {
        return all;
    }

    public boolean isNone() {
        return none;
    }

    public boolean isSpecified() {
        return specified;
    }

    public boolean isPropertyRequired(String propertySetName, String propertyName) {
        // The flags are checked in this order, so none wins when both none and all are true.
        if (none) {
            return false;
        }
        if (all) {
            return true;
        }
        if (!specified) {
            return false;
        }
        // The list ["age"] matches Profile/age and Work/age alike, while ["Profile/age"] matches
        // only the Profile set.
        return specifiedProperties.contains(propertySetName + '/' + propertyName)
            || specifiedProperties.contains(propertyName);
    }
}
