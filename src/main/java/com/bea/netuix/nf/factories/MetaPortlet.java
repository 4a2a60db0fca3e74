/*
 * Meta node for a portlet. Its init records the instance label, builds the PrunedPortlet control
 * under the enclosing page's PrunedPage, adds it to that page's window list and turns
 * PreferenceElement child nodes into default preference objects. getLabel returns the instance
 * label, whereas pages use their definition label.
 */
package com.bea.netuix.nf.factories;

import com.bea.netuix.servlets.controls.portlet.PreferenceElement;
import com.bea.netuix.servlets.controls.portlet.PrunedPortlet;
import com.bea.netuix.servlets.controls.window.IWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MetaPortlet extends MetaWindow
{
    private static final String INSTANCE_LABEL_ATTRIBUTE = "instanceLabel";

    PrunedPortlet prunedPortlet;
    String instanceLabel;
    ArrayList<PreferenceElement> defaultPreferences;

    public MetaPortlet(Class controlClass)
    {
        super(controlClass);
    }

    public void init()
    {
        // read the instance label before super.init()
        instanceLabel = getPropertyValue(INSTANCE_LABEL_ATTRIBUTE);

        // Because instanceLabel is set first, getLabel already returns it while super.init runs.
        super.init();

        // locate parent page
        MetaPage parentPage = getParentPage();

        // build PrunedPortlet ui control
        if (parentPage != null) {
            prunedPortlet = new PrunedPortlet(this, parentPage.getPageControl());
        }
        else {
            prunedPortlet = new PrunedPortlet(this, null);
        }

        // Added only after prunedPortlet exists, since getUIControl returns it. A portlet with no
        // enclosing page is built with a null page control and is registered nowhere.
        if (parentPage != null) {
            parentPage.addWindow(getUIControl());
        }

        // collect default preferences from PreferenceElement children

        List<MetaUIControl> children = getChildren();

        for (Iterator<MetaUIControl> iterator = children.iterator(); iterator.hasNext();) {
            MetaUIControl child = iterator.next();

            // Only children whose class is exactly PreferenceElement count; other child nodes are
            // ignored here.
            if (child.getControlClass().equals(PreferenceElement.class)) {
                String name = child.getPropertyValue("name");
                String value = child.getPropertyValue("value");
                String modifiable = child.getPropertyValue( "modifiable");
                String multiValued = child.getPropertyValue("multiValued");
                String description = child.getPropertyValue("description");

                PreferenceElement pref = new PreferenceElement();
                pref.setName(name);
                pref.setValue(value);

                // only set these when present
                if ( modifiable != null ) {
                    pref.setModifiable( modifiable );
                }
                if ( multiValued != null ) {
                    pref.setMultiValued( multiValued );
                }
                // The description is set even when the property is absent, so it may be null.
                pref.setDescription( description );

                if ( defaultPreferences == null ) {
                    // Created lazily and sized to the child count, which is an upper bound on the
                    // number of preferences.
                    defaultPreferences = new ArrayList<>( children.size() );
                }
                defaultPreferences.add( pref );

            }
        }
    }

    public IWindow getUIControl()
    {
        return prunedPortlet;
    }

    public String getUniqueIdPrefix()
    {
        return "t_";
    }

    public String getLabel()
    {
        // Null when the node had no instanceLabel property.
        return instanceLabel;
    }

    public List<PreferenceElement> getDefaultPreferences()
    {
        // With no preference children, an immutable empty list is returned instead of null.
        return (defaultPreferences != null) ? defaultPreferences : Collections.<PreferenceElement>emptyList();
    }
}
