/*
 * Stand-in for the licence server client. There is no licence server here, so every check is
 * refused and no licence property has a value.
 */
package com.bea.p13n.license;

import java.util.Arrays;

/**
 * Answers licence questions. With no licence server behind it, nothing is ever licensed.
 */
public class LicenseHelper {
    private static final LicenseHelper INSTANCE = new LicenseHelper();

    private LicenseHelper() {
    }

    public static LicenseHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Checks that the components are licensed for the application.
     *
     * @throws LicenseError always: no licence is ever granted
     */
    public void checkLicense(LicensedComponent[] components, String applicationName) {
        throw new LicenseError("No licence for " + Arrays.toString(components)
                + " in application '" + applicationName + "'");
    }

    /**
     * Values of a property of the component's licence. A refused licence has no properties, so
     * the result is always an empty array.
     */
    public String[] getLicensePropertyValues(LicensedComponent component, String key) {
        return new String[0];
    }
}
