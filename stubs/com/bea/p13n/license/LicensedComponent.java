/*
 * Stand-in for a licensed product component, the unit a licence check names. It carries only
 * its name; no registry serves the original.
 */
package com.bea.p13n.license;

/**
 * A product component that a licence check asks for, identified by its name.
 */
public class LicensedComponent {
    private final String name;

    public LicensedComponent(String name) {
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        }
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LicensedComponent && ((LicensedComponent) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
