/*
 * Stand-in for the error a licence check raises when a component is not licensed; no registry
 * serves the original.
 */
package com.bea.p13n.license;

/**
 * Raised when a licence check refuses a component.
 */
public class LicenseError extends Error {
    private static final long serialVersionUID = 1L;

    public LicenseError(String message) {
        super(message);
    }
}
