package com.bea.netuix.servlets.util;

import javax.servlet.ServletContext;

/**
 * Says whether configuration files read by the framework (netuix-config.xml, look and feel
 * files) are checked against their schemas after parsing.
 * <p>
 * Validation is off unless the web application turns it on with the context parameter
 * {@value #PARAM_NAME} set to "true" in web.xml.
 */
public class ValidationFlag {
    /** Name of the context init parameter that turns schema validation on. */
    public static final String PARAM_NAME = "com.bea.netuix.xmlValidation";

    private ValidationFlag() {
    }

    /**
     * @param context the web application's context; null means validation is off
     * @return true if the context parameter is "true" (any case)
     */
    public static boolean isValidationEnabled(ServletContext context) {
        if (context == null) {
            return false;
        }
        // parseBoolean gives false for a missing parameter and for anything but "true" in any
        // case, so "yes" or "1" leave validation off.
        return Boolean.parseBoolean(context.getInitParameter(PARAM_NAME));
    }
}
