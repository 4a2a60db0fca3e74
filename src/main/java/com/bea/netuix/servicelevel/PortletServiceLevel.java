package com.bea.netuix.servicelevel;

/**
 * Whether a portlet is served: an active portlet renders, a suspended one does not.
 */
public enum PortletServiceLevel {
    /**
     * This is the level lookUp returns when no level is set.
     */
    active,
    suspended
}
