package com.bea.netuix.servlets.controls.portlet;

import com.bea.netuix.servlets.manager.AppContext;
import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.p13n.util.debug.Debug;
import com.bea.portlet.prefs.PortletCloneNotSupportedException;
import com.bea.portlet.prefs.PortletPreferences;
import com.bea.portlet.prefs.spi.AbstractPortletPreferences;
import com.bea.portlet.prefs.spi.IdChangeListener;
import com.bea.portlet.prefs.spi.PortletPreferencesId;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Preferences for one portlet. A read-only instance refuses store(). When built with a portlet, it
 * keeps that portlet's instance id in step with id changes.
 */
public class PortletPreferencesImpl 
    extends AbstractPortletPreferences 
    implements PortletPreferences {
    
    private static final Debug debug =
        Debug.getInstance(PortletPreferencesImpl.class);
 
    // When set, the preferences cannot be stored (e.g. during render).
    private boolean isPreferencesReadOnly = false;
    
    /**
     *
     * @param uniqueId The PortletPreferencesUniqueId for this PortletPreferences
     * 
     * @param defaultPreferences  The default preferences.
     * 
     * @param entityPreferences The stored preferences of this entity.
     *                
     * @param isPreferencesReadOnly
     * 
     * @param httpRequest
     */
    public PortletPreferencesImpl(
        PortletPreferencesId uniqueId,
        Map defaultPreferences,
        Map entityPreferences, 
        boolean isPreferencesReadOnly,
        HttpServletRequest httpRequest) {
        // No listener is set here, so a later id change reaches no portlet and no app context.
        super(uniqueId, defaultPreferences, entityPreferences, httpRequest);
        this.isPreferencesReadOnly = isPreferencesReadOnly;
    }
    
    /**
     * @param uniqueId
     * @param defaultPreferences  
     * @param entityPreferences  
     * @param portlet
     * @param isPreferencesReadOnly
     * @param httpRequest
     */
    public PortletPreferencesImpl(
        PortletPreferencesId uniqueId,
        Map defaultPreferences,
        Map entityPreferences,
        IPortlet portlet,
        boolean isPreferencesReadOnly,
        HttpServletRequest httpRequest) {
            super(uniqueId, defaultPreferences, entityPreferences, httpRequest);
            this.isPreferencesReadOnly = isPreferencesReadOnly;
            // Keep the portlet's instance id in sync when the preferences id changes.
            if (portlet != null) {
                // With a null portlet no listener is set, and id changes update nothing outside
                // this object.
                this.setListener(new IdChangeListenerImpl(portlet, httpRequest));
            }
    }
                           
    /**
     *  Stores the preferences; fails if the preferences are read only.
     */
    public void store() throws IOException {
        // Diagnostic output only; it has no effect on whether storing happens.
        if (debug.ON) {
            debug.out("Customization: " + AppDescriptor.getInstance().isCustomizationEnabled());
            debug.out("InstanceId: " + uniqueId.getInstanceId());
            debug.out("NO_INSTANCE: " + PortletPreferencesId.NO_INSTANCE);
        }
        
        // This check must come before internalStore so that a read-only instance writes nothing.
        if (isPreferencesReadOnly) {
            throw new PortletCloneNotSupportedException(
                formatter.canNotStorePreferencesDuringRender());
        }
        super.internalStore();    
    }
  
    /**
     * Non-static inner class, because idChanged writes the enclosing instance's uniqueId.
     */
    class IdChangeListenerImpl implements IdChangeListener, Serializable {
        IPortlet _portlet;
        HttpServletRequest _request;
        
        IdChangeListenerImpl(IPortlet portlet, HttpServletRequest httpRequest) {
            _portlet = portlet;
            _request = httpRequest;
        }
        
        /**
         * Steps run in order: app context, then portlet, then this object's uniqueId.
         */
        public void idChanged(
            PortletPreferencesId oldId,
            PortletPreferencesId newId) {
                AppContext appContext = AppContext.getAppContext(_request); // to get appcontext#currentPortletInstanceId
                // The context moves only if it was tracking the old id. E.g. current 12, old 12,
                // new 40 gives 40; a current of 7 is left alone.
                if (appContext.getPortletInstanceId() == oldId.getInstanceId()) {
                    appContext.setPortletInstanceId(newId.getInstanceId()); // update appcontext#currentPortletInstanceId
                }
                // Propagate the change to the portlet.
                _portlet.setInstanceId(Integer.toString(newId.getInstanceId()));
                // Update the id of these preferences.
                uniqueId = newId;    
        }            
    }
    
}
