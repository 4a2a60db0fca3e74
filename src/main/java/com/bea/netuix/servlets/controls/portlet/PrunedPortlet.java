package com.bea.netuix.servlets.controls.portlet;

import com.bea.netuix.nf.factories.MetaPortlet;
import com.bea.netuix.servlets.controls.BackingContext;
import com.bea.netuix.servlets.controls.PresentationContext;
import com.bea.netuix.servlets.controls.page.PrunedPage;
import com.bea.netuix.servlets.controls.portlet.backing.PortletBackingContext;
import com.bea.netuix.servlets.controls.window.PrunedWindow;
import com.bea.portlet.prefs.Preference;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Mock class representing a portlet that is not in the current user's registry,
 * a.k.a the face of a dummy.
 *
 */
public class PrunedPortlet extends PrunedWindow implements IPortlet {

    /**
     * The meta portlet we're mocking
     */
    private MetaPortlet metaPortlet;

    /**
     * Prefs defined on the portlet
     */
    private Map<String, Preference> defaultPrefs;

    /**
     * Constructor
     *
     * @param metaPortlet
     * @param parentPage
     */
    public PrunedPortlet(MetaPortlet metaPortlet, PrunedPage parentPage) {
        // The meta portlet is kept so that label, instance id and default preferences can come
        // from it.
        super(metaPortlet, parentPage, "portlet:portlet");
        this.metaPortlet = metaPortlet;
    }

    /**
     * Return a valid BackingContext for this Control.
     *
     * @param request used to store any information the BackingContext needs.
     * @return the control related backing context for this control in the
     * specified request.
     */
    @Override
    public BackingContext createBackingContext(HttpServletRequest request) {
        // Checked only when assertions are enabled. Otherwise a null request reaches the backing
        // context.
        assert request != null;
        return new PortletBackingContext(this, request);

    }

    /**
     * @see IPortlet#getLabel()  
     * @see Portlet#getLabel() 
     */
    @Override
    public String getLabel() {
        return this.metaPortlet.getLabel();
    }

    /**
     * Get the presentation context for this control.
     *
     * @return the presentation context for this control.
     */
    @Override
    public PresentationContext getPresentationContext() {
        // A new context is built on every call; nothing is cached.
        return new PortletPresentationContext(this);
    }

    /**
     * @return true
     * @see IPortlet#checkPortletCategoryEntitlements() 
     */
    public boolean checkPortletCategoryEntitlements() {
        // A pruned portlet is never held back by category entitlements.
        return true;
    }


    /**
     * Use the meta portlet's label as its instance label
     *
     * @see Portlet#getInstanceLabel()
     */
    public String getInstanceLabel() {
        // A pruned portlet has no separate instance label, so it reuses the meta portlet's label.
        return this.metaPortlet.getLabel();
    }

    /**
     * @see Portlet#setInstanceId(String) 
     */
    public void setInstanceId(String id) {
        // The id is stored on the meta portlet, which is the only state a pruned portlet has.
        metaPortlet.setInstanceId(id);
    }

    /**
     * @see com.bea.netuix.servlets.controls.portlet.IPortlet#getDefaultPreferences()
     */
    public Map<String, Preference> getDefaultPreferences() {
        List<PreferenceElement> prefEls = metaPortlet.getDefaultPreferences();
        // With no preferences, an immutable empty map is returned and defaultPrefs is left as it
        // was.
        if (prefEls.size() == 0) {
            return Collections.emptyMap();
        }
        // The map is rebuilt and the field replaced on every call. Callers get a new map each
        // time.
        defaultPrefs = new HashMap<String, Preference>(prefEls.size());
        Iterator<PreferenceElement> iterator = prefEls.iterator();
        while (iterator.hasNext()) {
            PreferenceElement prefEl = iterator.next();
            Portlet.addPreference(defaultPrefs,
                                  prefEl.getName(),
                                  prefEl.getValue(),
                                  prefEl.getDescription(),
                                  prefEl.isModifiable(),
                                  prefEl.isMultiValued());
        }
        return defaultPrefs;
    }
    
}
