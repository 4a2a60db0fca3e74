package com.bea.netuix;

import com.bea.p13n.license.LicensedComponent;

/**
 * The licensed components of the portal framework that the licence checks name.
 */
public class PortalFrameworkProduct {
    /** The framework's core. */
    public static final LicensedComponent CORE = new LicensedComponent("Portal Framework Core");

    /** The full framework. */
    public static final LicensedComponent FRAMEWORK = new LicensedComponent("Portal Framework");

    /** The framework limited to a number of portals and portlets. */
    public static final LicensedComponent RESTRICTED_FRAMEWORK =
        new LicensedComponent("Restricted Portal Framework");

    /**
     * The class only holds the shared component constants; the private constructor keeps it from
     * being instantiated.
     */
    private PortalFrameworkProduct() {
    }
}
