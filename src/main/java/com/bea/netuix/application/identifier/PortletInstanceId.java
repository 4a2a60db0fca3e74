package com.bea.netuix.application.identifier;

import java.io.Serializable;

/**
 * Identifies a portlet instance by its number.
 */
public class PortletInstanceId implements Serializable {

    private final int id;

    public PortletInstanceId(int id) {
        this.id = id;
    }

    /**
     * Identifiers are equal exactly when their numbers are; hashCode returns the number, so equal
     * identifiers hash alike.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PortletInstanceId)) {
            return false;
        }
        return id == ((PortletInstanceId) o).id;
    }

    public int hashCode() {
        return id;
    }

    /**
     * @return the instance number as decimal text, e.g. "42"
     */
    public String toString() {
        return Integer.toString(id);
    }
}
