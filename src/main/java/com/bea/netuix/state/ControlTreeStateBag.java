package com.bea.netuix.state;

import com.bea.netuix.nf.UIContext;
import com.bea.netuix.servlets.services.ISessionInternal;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * interface for saving data to/loading data from some storage
 * facilities (cookie, database, session,...)
 *
 */
public interface ControlTreeStateBag {

    /**
     * Whole-tree state, keyed by control unique id like getState and putState, with each value
     * being that control's list of state.
     */
    public Map<String, ArrayList> getControlTreeState();

    public void setControlTreeState(Map<String, ArrayList> controlTreeState);

    public void clear(ISessionInternal sess);

    public ArrayList getState(String uniqueId);

    public void putState(String uniqueId, ArrayList state);

    public void removeState(String uniqueId);

    public void addPageLabel(String label);

    public void removePageLabel(String label);

    /**
     * Returned as a Set, so each label appears at most once.
     */
    public Set<String> getActivePageLabels();

    public void setActivePageLabels(Set<String> labels);

    public boolean hasState(UIContext jspContext);

    /**
     * commit the state data to the persistent storage method
     */
    public void commitState(ISessionInternal ses);

    /**
     * initialize this state bag with necessary data from the UIContext
     */
    public void initialize(UIContext jspContext, ISessionInternal session);
}
