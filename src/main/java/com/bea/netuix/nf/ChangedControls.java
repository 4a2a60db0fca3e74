package com.bea.netuix.nf;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The class is an internal data structure used by the UI Framework to
 * track changed controls.
 */
public class ChangedControls {
    /**
     * The list keeps first-add order for iteration. The set turns a repeated add of the same
     * control into a no-op, so size counts distinct controls.
     */
    private LinkedList<UIControl> changedControls;
    private HashSet<UIControl> controlSet;

    public ChangedControls() {
        changedControls = new LinkedList<UIControl>();
        controlSet = new HashSet<UIControl>();
    }
    
    public void addControl(UIControl ctrl) {
    	if (!controlSet.contains(ctrl)) {
    		changedControls.add(ctrl);
    		controlSet.add(ctrl);
    	}
    }
    
    public Iterator<UIControl> iterator() {
        return changedControls.iterator();
    }
    
    public int size() {
        return changedControls.size();
    }
}
