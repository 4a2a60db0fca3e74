/*
 * Keeps per-control state lists and a set of active page labels in memory and mirrors them into
 * session internal attributes. Control state keys begin with the portal key, and putState also
 * records each change in changedStateEntries. commitState writes only when something changed if
 * the session id matches the recorded one; otherwise it writes everything and records the new id.
 * initialize reloads the entries whose keys start with the current portal key from the session.
 * The page labels are stored as one session attribute under a key taken from UIContext.
 */
package com.bea.netuix.state;

import com.bea.netuix.nf.UIContext;
import com.bea.netuix.servlets.services.ISessionInternal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Default implementation of {@link ControlTreeStateBag} for storing control tree in the servlet session.
 */
public class SessionStateBag implements Serializable, ControlTreeStateBag {

  /**
   * Id of the session that last received a complete write; null forces the next commitState down
   * the complete path.
   */
  private transient String oldSessionId;
  /**
   * Transient maps are null after deserialization, which is why initialize recreates them.
   */
  private transient Map<String, ArrayList> controlTreeState;
  /**
   * Only whether this map is empty is checked when committing; the entries written come from
   * controlTreeState.
   */
  private transient Map<String, ArrayList> changedStateEntries;
  private transient String activePageLabelsKey;
  private transient Set<String> activePageLabels;
  // whether the active page labels has changed
  private transient boolean activePageLabelsChanged;
  /**
   * Not transient, so it survives serialization and hasState can still compare it.
   */
  private String portalKey;

  protected String getPortalKey() {
    return portalKey;
  }

  public SessionStateBag() {
    // portalKey stays null with this constructor, so hasState returns false for a bag built this
    // way.
    controlTreeState = new ConcurrentHashMap<String, ArrayList>();
    changedStateEntries = new ConcurrentHashMap<String, ArrayList>();
    activePageLabels = new HashSet<String>();
  }

  public SessionStateBag(Map<String, ArrayList> map) {
    controlTreeState = new ConcurrentHashMap<String, ArrayList>(map);
    changedStateEntries = new ConcurrentHashMap<String, ArrayList>();
    activePageLabels = new HashSet<String>();
  }
  /**
   * Public constructor that creates an empty control tree state for the current session and portal,
   * and reads the active page labels from the session.
   * @param uiContext     The UIContext instance associated with the current request.
   * @param internalSession     The current HTTP session.
   */
  public SessionStateBag(UIContext uiContext, ISessionInternal internalSession) {
    controlTreeState = new ConcurrentHashMap<String, ArrayList>();
    changedStateEntries = new ConcurrentHashMap<String, ArrayList>();
    // Recording the current id means the first commitState in the same session takes the partial
    // path.
    oldSessionId = internalSession.getInternalId();
    portalKey = uiContext.getPortalKey();
    initializeActivePageLabels(uiContext, internalSession);
  }

  /**
   * Returns the Map representation of this ControlTreeStateBag
   * @return the controlTreeState
   */
  public Map<String, ArrayList> getControlTreeState() {
    // Returns the live map, so changes made through it are not tracked in changedStateEntries.
    return controlTreeState;
  }

  /**
   * Sets this ControlTreeStateBag's state using the provided Map.
   * @param controlTreeState the controlTreeState to set
   */
  public void setControlTreeState(Map<String, ArrayList> controlTreeState) {
    // Replacing the map records no changes; DatabaseStateBag follows this with
    // commitControlTreeState to push the new map to the session.
    this.controlTreeState = controlTreeState;
  }

  public synchronized void clear(ISessionInternal internalSession) {
    assert internalSession != null && internalSession.isValid();
    clearControlTreeState(internalSession);
    clearActivePageLabels(internalSession);
  }

  protected synchronized void clearActivePageLabels(ISessionInternal internalSession) {
    assert internalSession != null && internalSession.isValid();
    activePageLabels.clear();
    // Writes the emptied set back so the session attribute matches the in-memory labels.
    internalSession.setInternalAttribute(activePageLabelsKey, activePageLabels);
  }

  protected synchronized void clearControlTreeState(ISessionInternal internalSession) {
    assert internalSession != null && internalSession.isValid();
    // Session attributes are removed before the map is cleared, because their keys are read from
    // the map.
    Set keys = controlTreeState.keySet();
    Iterator iter = keys.iterator();
    String key;
    while (iter.hasNext()) {
      key = (String)iter.next();
      internalSession.removeInternalAttribute(key);
    }
    controlTreeState.clear();
    changedStateEntries.clear();
    // Nulling the id makes the next commitState write the complete state.
    oldSessionId = null;
  }

  public synchronized ArrayList getState(String controlKey) {
    return controlTreeState.get(controlKey);
  }

  public synchronized void putState(String controlKey, ArrayList newState) {
    // Trims spare capacity before the list is held in the session, and interns the key so equal
    // keys share one String instance.
    newState.trimToSize();
    controlKey = controlKey.intern();
    controlTreeState.put(controlKey, newState);
    changedStateEntries.put(controlKey, newState);
  }
  
  public void addPageLabel(String pageLabel) {
    synchronized(activePageLabels) {
      // The flag is set only on a real change, so adding a label that is already present does not
      // trigger a commit.
      if (!activePageLabels.contains(pageLabel)) {
        activePageLabels.add(pageLabel);
        activePageLabelsChanged = true;
      }
    }
  }

  public void removePageLabel(String pageLabel) {
    synchronized(activePageLabels) {
      // remove returns false for an absent label, so the flag stays unchanged.
      boolean removed = activePageLabels.remove(pageLabel);
      if (removed) {
        activePageLabelsChanged = true;
      }
    }
  }

  public synchronized void removeState(String controlKey) {
    controlTreeState.remove(controlKey);
    changedStateEntries.remove(controlKey);
  }

  public synchronized boolean hasState(UIContext uiContext) {
    if (controlTreeState != null && !controlTreeState.isEmpty()) {
      // Check the portal key to see if the state belongs to the current portal.
      if (portalKey != null && portalKey.equals(uiContext.getPortalKey())) {
        return true;
      }
    }
    return false;
  }

  public synchronized void commitState(ISessionInternal session) {
    String newSessionId = session.getInternalId();
    // Example: the same id "s1" writes only pending changes; after a session id change to "s2",
    // every entry and the labels are written to the new session.
    if (newSessionId.equals(oldSessionId)) {
      commitPartialState(session);
    } else {
      // The session has changed, so all state has to be written to the new one.
      oldSessionId = newSessionId;
      commitCompleteState(session);
    }
  }

  public void initialize(UIContext uiContext, ISessionInternal internalSession) {
    assert internalSession != null && uiContext != null;
    // This happens after deserialization, when the transient maps are null.
    if (controlTreeState == null) {
      controlTreeState = new ConcurrentHashMap<String, ArrayList>();
      changedStateEntries = new ConcurrentHashMap<String, ArrayList>();
    }
    // Obtain the current portal key
    String _portalKey = uiContext.getPortalKey();
    // Iterate through the control tree state items stored in the
    // HttpSession and copy them into the local control tree state cache
    Enumeration keys;
    Object key;
    Object internalValue;
    keys = internalSession.getInternalAttributeNames();
    while (keys != null && keys.hasMoreElements()) {
      key = keys.nextElement();
      if (key instanceof String) {
        final String strKey = (String)key;
        // The prefix test matches keys built as "portalKey/uniqueId", the shape that
        // DefaultStateKey produces; each matching value is assumed to be an ArrayList.
        if (strKey.startsWith(_portalKey)) {
          internalValue = internalSession.getInternalAttribute(strKey);
          controlTreeState.put(strKey, (ArrayList)internalValue);
        }
      }
    }
    initializeActivePageLabels(uiContext, internalSession);
  }

  public Set<String> getActivePageLabels() {
    return activePageLabels;
  }

  public void setActivePageLabels(Set<String> activePageLabels) {
    this.activePageLabels = activePageLabels;
  }

  protected String getActivePageLabelsKey() {
    return activePageLabelsKey;
  }

  private void initializeActivePageLabels(UIContext uiContext, ISessionInternal internalSession) {
    assert internalSession != null && uiContext != null;
    activePageLabelsKey = uiContext.getActivePageLabelsKey();
    // Reuses the set already in the session when one exists, so labels persist across requests.
    activePageLabels = (Set<String>) internalSession.getInternalAttribute(activePageLabelsKey);
    if (null == activePageLabels) {
      activePageLabels = new HashSet<String>();
    }
  }

  private void commitPartialState(ISessionInternal internalSession) {
    // A single changed entry causes every entry in controlTreeState to be rewritten.
    if (!changedStateEntries.isEmpty()) {
      commitControlTreeState(internalSession);
      changedStateEntries.clear();
    }
    if (activePageLabelsChanged) {
      commitActivePageLabels(internalSession);
    }
  }

  private void commitCompleteState(ISessionInternal internalSession) {
    commitControlTreeState(internalSession);
    commitActivePageLabels(internalSession);
    // Pending changes are cleared only after the complete write.
    changedStateEntries.clear();
  }

  protected void commitControlTreeState(ISessionInternal internalSession) {
    Set entrySet = controlTreeState.entrySet();
    Iterator i = entrySet.iterator();
    Map.Entry entry;
    while (i.hasNext()) {
      entry = (Map.Entry)i.next();
      internalSession.setInternalAttribute((String)entry.getKey(), entry.getValue());
    }
  }

  protected void commitActivePageLabels(ISessionInternal internalSession) {
    internalSession.setInternalAttribute(activePageLabelsKey, activePageLabels);
    // Resetting the flag lets the next partial commit skip the labels unless they change again.
    activePageLabelsChanged = false;
  }
}
