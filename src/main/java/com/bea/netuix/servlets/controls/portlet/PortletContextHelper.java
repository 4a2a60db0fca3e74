/*
 * Builds the preferences object for a portlet. getPreferences first asks getPortletPreferencesId
 * for an id. That id comes from the portlet's instance id string and from the web app name, portal
 * path and desktop path of the outer request's app context. getPreferences then picks a
 * persistence delegate and loads stored values against the portlet's defaults. It wraps both maps
 * in a writable PortletPreferencesImpl that tracks id changes back onto the portlet.
 */
package com.bea.netuix.servlets.controls.portlet;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.servlets.manager.AppContext;
import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.p13n.util.debug.Debug;
import com.bea.portlet.prefs.PortletPreferences;
import com.bea.portlet.prefs.spi.PortletPreferencesId;
import com.bea.portlet.prefs.spi.PreferencePersistenceDelegate;
import com.bea.portlet.prefs.spi.PreferenceStoreException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility class with static helper methods for getting to and handling
 * PortletPreferences.
 *
 **/
public class PortletContextHelper {

    private static Debug debug =
        Debug.getInstance(PortletContextHelper.class);    
  

    /**
     * Get the PortletPreferences for a portlet.
     *
     * @param httpRequest
     * @param portlet
     * @return the loaded PortletPreferences or empty preferences if they can't be loaded
     */
    public static PortletPreferences getPreferences(
        HttpServletRequest httpRequest,
        IPortlet portlet) {
        PortletPreferencesId prefId = 
            getPortletPreferencesId(httpRequest, portlet.getInstanceId(), portlet.getDefinitionLabel(),  portlet.getInstanceLabel());
        // Stored preference values
        Map entityPreferences = null;
        // Defaults
        Map defaultPreferences = portlet.getDefaultPreferences(); 
        // Customization is used only when the descriptor enables it and the id names a real
        // instance. An unparseable or missing instance id therefore always gets the
        // non-customizing delegate.
        boolean customizationEnabled = 
            AppDescriptor.getInstance().isCustomizationEnabled() 
                && prefId.getInstanceId() != PortletPreferencesId.NO_INSTANCE;
        PreferencePersistenceDelegate delegate = 
            PreferencePersistenceDelegate.Factory.getInstance(customizationEnabled);
        
        try {
            // The delegate receives the defaults along with the id and request, so stored values
            // can be resolved against them.
            entityPreferences = delegate.getPreferences(
                prefId,
                httpRequest,
                defaultPreferences);
        } catch (PreferenceStoreException pse) {
            NetUIxLoggerFactory.getLogger().logTaskException(
                "getPreferences",
                "com.bea.netuix.servlets.controls.portlet.PortletContextHelper",
                pse);                
            // A store failure is logged and swallowed, so the caller still gets usable preferences
            // holding only the defaults.
            entityPreferences = new HashMap(0);            
        }
        
        // The false flag leaves store() enabled. Passing the portlet attaches a listener that
        // copies any new instance id onto it.
        return new PortletPreferencesImpl(prefId,
                                          defaultPreferences,
                                          entityPreferences,
                                          portlet,
                                          false,
                                          httpRequest);
    }
    /**
     * Get PortletPreferencesUniqueId for a portlet.
     *
     * @param httpRequest
     * @return the PortletPreferencesUniqueId
     */
    static PortletPreferencesId getPortletPreferencesId(
        HttpServletRequest httpRequest,
        String instanceIdStr,
        String definitionLabel,
        String instanceLabel) {

        // A missing id means no instance
        if (instanceIdStr == null) {
            instanceIdStr = "-1"; // PortletPreferencesId.NO_INSTANCE
        }
		
        // This stays NO_INSTANCE when parsing fails. For example, "abc" throws and leaves the
        // default in place.
        int instanceId = PortletPreferencesId.NO_INSTANCE;
		
        try {
            instanceId = Integer.parseInt(instanceIdStr);
        } catch (NumberFormatException nfe) {
            // The parse failure is logged only when debugging is on; otherwise it is dropped
            // silently.
            if (debug.ON) {
                NetUIxLoggerFactory.getLogger().logTaskException(
                    "getPortletPreferencesId",
                    "com.bea.netuix.servlets.controls.portlet.PortletContextHelper",
                    nfe);
            }
        }
        
        // Use the outer request to look up the app context
        httpRequest = 
            ContainerServicesFactory.getContainerServices().getWebappServices().getOuterRequest(httpRequest);
        
        // All three path parts come from the same outer-request app context, so they describe one
        // desktop.
        PortletPreferencesId id = 
            new PortletPreferencesId(
                instanceId,
                AppContext.getAppContext(httpRequest).getWebAppName(),
                AppContext.getAppContext(httpRequest).getPortalPath(),
                AppContext.getAppContext(httpRequest).getDesktopPath());
        
        // The labels are set after construction because the constructor takes only the instance id
        // and paths.
        id.setDefinitionLabel(definitionLabel);
        id.setInstanceLabel(instanceLabel);
        return id;    
    }    

}
