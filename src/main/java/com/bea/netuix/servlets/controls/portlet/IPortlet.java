package com.bea.netuix.servlets.controls.portlet;

import com.bea.netuix.servlets.controls.window.IWindow;
import com.bea.portlet.prefs.Preference;

import java.util.Map;

/**
 * Interface for implementing a portlet.
 * 
 */

public interface IPortlet extends IWindow {


    /**
     * Check the user has entitlement to see any child in the portlet's category.
     * @return true if the children in the portlet's category are entitled for the user.
     */
    boolean checkPortletCategoryEntitlements();
    /**
     * Returns the instance label specified in the page instance file.
     * @return the portlet's instance label
     */
    String getInstanceLabel();
    /**
     * Returns the portlet's default preferences.
     * @return the default preferences, keyed by name
     */
    Map<String, Preference> getDefaultPreferences();

}
