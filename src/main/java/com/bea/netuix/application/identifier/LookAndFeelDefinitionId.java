package com.bea.netuix.application.identifier;

import java.io.Serializable;

/**
 * Identifies a look and feel definition by its number.
 */
public class LookAndFeelDefinitionId implements Serializable {

    private final int id;

    /**
     * Private: identifiers are made only through createLookAndFeelDefinitionId.
     */
    private LookAndFeelDefinitionId(int id) {
        this.id = id;
    }

    /**
     * @param id the definition number
     * @return the identifier of that definition
     */
    public static LookAndFeelDefinitionId createLookAndFeelDefinitionId(int id) {
        return new LookAndFeelDefinitionId(id);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LookAndFeelDefinitionId)) {
            return false;
        }
        // Equal numbers give equal identifiers, and hashCode returns the number itself, so equal
        // identifiers always hash alike.
        return id == ((LookAndFeelDefinitionId) o).id;
    }

    public int hashCode() {
        return id;
    }

    /**
     * @return the definition number as decimal text, e.g. "42"
     */
    public String toString() {
        return Integer.toString(id);
    }
}
