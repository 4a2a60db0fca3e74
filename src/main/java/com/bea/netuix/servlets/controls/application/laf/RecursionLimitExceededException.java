package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;

import java.util.Enumeration;

/**
 * The RecursionLimitExceededException can be thrown when attempting to resolve a presentation path.
 */
public class RecursionLimitExceededException extends RuntimeException {

    /**
     * Basic constructor for the exception.
     *
     * @param origBasePath The base path of the presentation.
     * @param maxRecursions The number of times the path was attempted to be resolved.
     * @param classification The classification of the path being resolved.
     * @param locales Each Locale used to attempt to resolve.
     */
    public RecursionLimitExceededException(final String origBasePath,
                                           final int maxRecursions,
                                           final String classification,
                                           final Enumeration locales) {
        // No message goes to super; getMessage builds the text from these fields when called.
        super();
        this.origBasePath = origBasePath;
        this.maxRecursions = maxRecursions;
        this.classification = classification;
        this.locales = locales;
    }

    /**
     * Generate a message
     *
     * @return a message describing the problem
     */
    public String getMessage() {
        // locales must not be null. Each element is prefixed with a space, so Locale values en_US
        // and de give " en_US de".
        final StringBuilder localesString = new StringBuilder();
        while (locales.hasMoreElements()) {
            localesString.append(" ").append(locales.nextElement());
        }
        return NetUIxExceptionTextFormatterFactory.getFormatter()
            .pathRecursionExceeded(maxRecursions, origBasePath, classification,
                localesString.toString());
    }

    private String origBasePath;
    private int maxRecursions;
    private String classification;
    private Enumeration locales;
}
