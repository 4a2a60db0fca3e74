/*
 * A HashSet of MetaUIControl nodes that, when page tracking is on, also keeps a list of every
 * added node whose control class is exactly Page. Turn tracking on with
 * setPageTrackingEnabled(true) before adding nodes, because pages added earlier are never
 * recorded.
 */
package com.bea.netuix.nf.factories.visitor;

import com.bea.netuix.nf.factories.MetaUIControl;
import com.bea.netuix.servlets.controls.page.Page;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A data object for holding various parts of the <code>ControlTree</code>.
 */
public class RequiredNodes extends HashSet<MetaUIControl> implements Serializable
{
    private boolean pageTrackingEnabled;
    private List<MetaUIControl> requiredPages; // will be <code>null</code> if pageTrackingEnabled is not set.

    @Override
    public boolean add(MetaUIControl node) {
        boolean result = super.add(node);
        // The class test is an exact match, so subclasses of Page are not tracked. A page is
        // appended even when super.add returned false for an existing node, so adding the same
        // page twice lists it twice.
        if (isPageTrackingEnabled() && node.getControlClass() == Page.class) {
            if (requiredPages == null) {
                requiredPages = new ArrayList<>();
            }
            requiredPages.add(node);
        }
        return result;
    }

    public boolean isPageTrackingEnabled() {
        return pageTrackingEnabled;
    }

    public void setPageTrackingEnabled(boolean pageTrackingEnabled) {
        this.pageTrackingEnabled = pageTrackingEnabled;
    }

    /**
     * Returns the internal list itself, or null if no page has been tracked yet.
     */
    public List<MetaUIControl> getRequiredPages() {
        return requiredPages;
    }
}
