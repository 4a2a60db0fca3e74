package com.bea.netuix.servlets.controls;

import com.bea.netuix.nf.state.ControlStateReader;
import com.bea.netuix.nf.state.ControlStateWriter;

import java.io.Serializable;

/**
 * A named capability of a control, such as a window mode ("view") or state ("maximized").
 * Capabilities are equal when their names are.
 */
public class Capability implements Serializable {

    private String name;

    public Capability(String name) {
        this.name = name;
    }

    /**
     * The flag is given by the predefined window capabilities (false for "normal" and "help");
     * nothing in this tree reads it, so it is not kept.
     */
    public Capability(String name, boolean flag) {
        // The flag is dropped, so two capabilities with the same name are equal whatever flags
        // they were built with.
        this(name);
    }

    /**
     * Base of the subclasses' state constructors: a capability itself has nothing in the state
     * stream, so nothing is read and the name stays null until the subclass sets it.
     */
    protected Capability(ControlStateReader reader) {
    }

    public String getName() {
        return name;
    }

    /**
     * Renaming changes hashCode, so don't rename a capability while it sits in a hash set or is
     * used as a map key.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Writes this capability's state. A capability itself writes nothing; subclasses write what
     * their state constructor reads.
     */
    protected void write(ControlStateWriter writer) {
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because this uses instanceof, a subclass instance equals a plain Capability that has the
        // same name.
        if (!(o instanceof Capability)) {
            return false;
        }
        String otherName = ((Capability) o).name;
        return name == null ? otherName == null : name.equals(otherName);
    }

    public int hashCode() {
        // This matches equals: only the name counts. A null name hashes to 0, just as two null
        // names are equal.
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return name;
    }
}
