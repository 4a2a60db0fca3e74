package com.bea.netuix.state;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.servlets.services.ISessionInternal;
import com.bea.p13n.usermgmt.SessionHelper;
import com.bea.p13n.usermgmt.profile.ProfileWrapper;
import com.bea.p13n.util.debug.Debug;

import java.rmi.RemoteException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * An instance of this object places control tree state and active page label state in the user's profile.  It is designed to preserve control tree state and active page label state
 * across user login sessions. The state is read from the profile once per session, kept in memory, and stored back in the profile
 * in valueUnbound, when this object is removed from the session.
 *
 */
public class DatabaseStateBag extends SessionStateBag implements HttpSessionBindingListener {

  /*
   * DEBUGGING
   */
  private static final Debug DEBUG = Debug.getInstance(DatabaseStateBag.class);

  /*
   * CONSTANTS
   */
  private static final String LOGOUT_LISTENER_KEY = "_dbStatebag_logout_listener_";
  // The property set that this object stores in is inside this namespace within the user's profile
  private static final String PROPERTY_SET_NAME = "BEA_PORTAL_FRAMEWORK_CONTROL_TREE_STATE";

  /**
   * Set only after a successful load and listener registration, so a failed or skipped load is
   * tried again on the next initialize.
   */
  private boolean _isInitializedFromDb;
  /**
   * This is the username corresponding to the user's user id who this state bag is setup for.
   */
  private String _username;
  /**
   * This is the reference to the profile of the user
   */
  private transient ProfileWrapper _profileWrapper;

  /**
   * Constructor.
   *
   * @param uiContext The UIContext instance associated with the current request.
   * @param session   The HTTP session associated with the current request.
   */
  public DatabaseStateBag(UIContext uiContext, ISessionInternal session) {
    super(uiContext, session);
  }

  /** initializes this state bag instance and loads data from profile if necessary   */
  public void initialize(UIContext uiContext, ISessionInternal internalSession) {
    super.initialize(uiContext, internalSession);
    // The profile must be cached before initializeFromDb, which reads _profileWrapper.
    _profileWrapper = getProfileWrapper(uiContext);
    initializeFromDb(uiContext, internalSession);
  }

  /**
   * Initialize this state bag with data from the db....only if this state bag is linked to a current user AND if we
   * actually have not already been initialized from the db in the current session.
   *
   * @param uiContext       The UIContext instance associated with the current request.
   * @param internalSession The current HTTP session associated with the current request.
   */
  protected void initializeFromDb(UIContext uiContext, ISessionInternal internalSession) {
    assert internalSession != null;

    if (_isInitializedFromDb)
      return;

    // If there is no user principal, then we can't do anything.
    Principal p = uiContext.getServletRequest().getUserPrincipal();
    if (p == null)
      return;

    _username = p.getName();
    // Any state already in the bag and its session attributes is cleared before the saved state is
    // loaded. This happens even when the profile is missing or holds nothing.
    clearControlTreeState(internalSession);

    try {
      // Retrieve the property values. This will be null if there are no values stored in there yet.
      if (_profileWrapper == null) {
        NetUIxLoggerFactory.getLogger().nullProfileWrapper(_username);
        // Returning here leaves the bag unmarked and unregistered, so nothing is stored when the
        // session ends.
        return;
      }
      Object propertyValues = _profileWrapper.getProperty(PROPERTY_SET_NAME, getPropertyName());
      if (propertyValues != null) {
        // The saved map keeps the label set under the active-page-labels key, next to the control
        // tree entries, in the layout storeState writes.
        Map<String, ArrayList> controlTreeState = (Map) propertyValues;

        // the active page labels are stored in the same map; take them out before using it as control tree state
        ArrayList labelList = controlTreeState.remove(getActivePageLabelsKey());
        // A saved map without a labels entry is ignored completely, including its control tree
        // entries.
        if (labelList != null) {
          // storeState writes a one-element list holding the label set.
          HashSet<String> activeLabels = (HashSet<String>) labelList.get(0);
          setControlTreeState(controlTreeState);
          commitControlTreeState(internalSession);

          if (activeLabels != null) {
            // populate the DB state bag with the retained active labels
            setActivePageLabels(activeLabels);
            commitActivePageLabels(internalSession);
          }
        }
      }
      
      // Register the statebag as a HttpSessionBindingListener
      registerAsHttpSessionBindingListener(uiContext);

      _isInitializedFromDb = true;

    } catch (Exception e) {
      if (DEBUG.ON) DEBUG.out(e);
      // On any failure the cleared state stays in place and the load is attempted again later.
      NetUIxLoggerFactory.getLogger().errorLoadingControlTreeState(_username, e);
    }
  }

  /**
   * Determines whether this state bag has state.  Though it is very uncommon, since there can be
   * multiple users on the same session, this method will make sure that the state it has corresponds to the
   * current user. If there is a problem, it returns false.
   *
   * @param uiContext The UIContext instance associated with the current request.
   */
  public boolean hasState(UIContext uiContext) {
    if (super.hasState(uiContext)) {
      // If super.hasState = true, then the state bag has state in it.
      // We want to make sure that the users correspond.
      String currentUsername = getUsername(uiContext);
      if ((currentUsername != null && !currentUsername.equals(_username)) ||
        (_username != null && !_username.equals(currentUsername))) {
        // If one username is null, and the other isn't, or if both aren't null but they aren't the same, return false;
        return false;
      }
    } else
      return false;

    return true;
  }

  /**
   * Clears out the control tree state in this instance AND the property that this instance is asociated with.
   */
  public synchronized void clear(ISessionInternal internalSession) {
    super.clear(internalSession);

    // The profile property is removed only for an HttpSession whose profile belongs to the same
    // user as this bag.
    if (internalSession instanceof HttpSession) {
      HttpSession session = (HttpSession) internalSession;
      ProfileWrapper pw = getProfileWrapper(session);
      if (pw == null) {
        NetUIxLoggerFactory.getLogger().nullProfileWrapper(_username);
        return;
      }
      // make sure that this profile and this state bag represent the same person
      if (_username != null && _username.equals(pw.getUsername())) {
        try {
          pw.removeProperty(PROPERTY_SET_NAME, getPropertyName());
        } catch (Exception e) {
          if (DEBUG.ON) DEBUG.out(e);
          NetUIxLoggerFactory.getLogger().errorClearingControlTreeState(_username, e);
        }
      }
    }
  }

  /**
   * Nothing happens on this method - this object is stored in the session in initializeFromDb.
   */
  public void valueBound(HttpSessionBindingEvent httpSessionBindingEvent) {
  }

  /**
   * Stores the state in the user's profile when this object is removed from the session.
   *
   * @param httpSessionBindingEvent the unbinding event
   */
  public void valueUnbound(HttpSessionBindingEvent httpSessionBindingEvent) {
    // Uses the cached profile rather than looking it up from the session being unbound. The field
    // is transient, so after deserialization it is null and storeState only logs.
    storeState(_profileWrapper); // store the state in the profile
  }

  /**
   * Stores the control tree state for the currently logged in user.
   * The control tree state is stored in the property of the user - it is stored as a hashmap where the values represent the control tree state of the current user.
   * The property name contains the portal key of this portal, thus ensuring that each portal's statebag will have its own key name and there won't be conflicts.
   *
   * @param profileWrapper The profile.
   */
  private void storeState(ProfileWrapper profileWrapper) {
    try {
      // store control tree state
      if (profileWrapper == null) {
        NetUIxLoggerFactory.getLogger().nullProfileWrapper(_username);
        return;
      }
      Map<String, ArrayList> controlTreeState = getControlTreeState();

      // store active page labels
      ArrayList<Set<String>> activePageLabelSet = new ArrayList<Set<String>>(1);
      activePageLabelSet.add(getActivePageLabels());
      // Puts the labels entry into the live control tree map itself, in the layout
      // initializeFromDb expects.
      controlTreeState.put(getActivePageLabelsKey(), activePageLabelSet);
      profileWrapper.setProperty(PROPERTY_SET_NAME, getPropertyName(), controlTreeState);

    } catch (RemoteException e) {
      if (DEBUG.ON) DEBUG.out(e);
      // Security-related failures are logged separately from other storage errors.
      if (e.getCause() != null && e.getCause() instanceof SecurityException) {
        NetUIxLoggerFactory.getLogger().illegalStateStoringControlTreeState(_username, e);
      } else {
        NetUIxLoggerFactory.getLogger().errorStoringControlTreeState(_username, e);
      }
    } catch (Exception e) {
      if (DEBUG.ON) DEBUG.out(e);
      NetUIxLoggerFactory.getLogger().errorStoringControlTreeState(_username, e);
    }
  }

  /**
   * Retrieves the property name corresponding to this statebag instance.  It will be the
   * key that the control tree state stored in the property will be mapped to.
   */
  private String getPropertyName() {
    // Including the portal key gives each portal its own property, so portals never overwrite one
    // another.
    return "__controlTreeStatebag_" + getPortalKey();
  }

  /**
   * Retrieves the key to which this logout listener will be bound.
   */
  private String getHttpSessionBindingListenerKey() {
    // One attribute per portal key, so bags for several portals in one session each get their own
    // unbind callback.
    return LOGOUT_LISTENER_KEY + getPortalKey();
  }

  /**
   * Saves this state bag in the session so that it is notified when it is unbound.
   *
   * @param uiContext The UIContext instance associated with the current request.
   */
  private void registerAsHttpSessionBindingListener(UIContext uiContext) {
    HttpSession session = uiContext.getSession();
    // Removing this attribute, including on session invalidation, calls valueUnbound and so saves
    // the state.
    session.setAttribute(getHttpSessionBindingListenerKey(), this);
  }

  /**
   * Retrieves the name of the current principal.
   */
  private String getUsername(UIContext uiContext) {
    Principal p = uiContext.getServletRequest().getUserPrincipal();
    if (p != null)
      return p.getName();
    return null;
  }

  /**
   * Retrieves the Profile associated with the current principal.
   *
   * @param uiContext The UIContext instance associated with the current request.
   */
  private ProfileWrapper getProfileWrapper(UIContext uiContext) {
    // Don't create a new HttpSession if one doesn't already exist
    return getProfileWrapper(uiContext.getSession(false));
  }

  /**
   * @param session the current UIX session
   * @return the current Profile of the current user if one can be obtained. NULL otherwise.
   */
  private ProfileWrapper getProfileWrapper(HttpSession session) {
	// Also replaces the cached _profileWrapper used at unbind, even when the lookup returns null.
	_profileWrapper = SessionHelper.getProfile(session);
    
    return _profileWrapper;
  }
}
