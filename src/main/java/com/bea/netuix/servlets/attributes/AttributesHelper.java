/*
 * Stores, reads and removes per-control attributes in the request, session or application scope.
 * Each public method identifies the control by an AttributesKey built from its class, unique key
 * and desktop unique id. It then picks that scope's outer map through getAttrMap and acts on the
 * control's AttributeMap inside it. Request and session outer maps are created lazily and stored
 * under a fixed attribute name, while application scope uses the static map in
 * ApplicationAttributes. initialize seeds values from a control's PortalAttributeControlData
 * children without overwriting, so values already set or removed are kept.
 */
package com.bea.netuix.servlets.attributes;

import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.UIControlData;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.netuix.servlets.services.ISessionInternal;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Helper for request, session & application attributes
 */
public class AttributesHelper {
  private static final String SESSION_KEY = "netuix.portalAttributes";
  private static final String REQUEST_KEY = "netuix.portalAttributes";

  /**
   * Creates the control's AttributeMap on its first write. The overwrite flag goes straight to
   * AttributeMap.put: false keeps an existing or previously removed key, and true with a null
   * value deletes the key.
   */
  public static void setAttribute(UIControl control, PortalAttributes.Scope scope,
      String tagKey, Object value, boolean overwrite) {
    UIContext uiContext = control.getContext();
    AttributesKey key = createAttributesKey(control, uiContext);
    Map<AttributesKey, AttributeMap> attrMap = getAttrMap(scope, uiContext);
    AttributeMap mapForControl = attrMap.get(key);
    if (mapForControl == null) {
      mapForControl = new AttributeMap();
      attrMap.put(key, mapForControl);
    }
    mapForControl.put(tagKey, value, overwrite);
  }

  /**
   * Does nothing when the control has no map in this scope. Otherwise AttributeMap.remove also
   * marks the key as removed, so later non-overwriting puts, such as those from initialize, skip
   * it.
   */
  public static void removeAttribute(UIControl control, PortalAttributes.Scope scope,
      String tagKey) {
    UIContext uiContext = control.getContext();
    AttributesKey key = createAttributesKey(control, uiContext);
    Map<AttributesKey, AttributeMap> attrMap = getAttrMap(scope, uiContext);
    AttributeMap mapForControl = attrMap.get(key);
    if (mapForControl != null) {
      mapForControl.remove(tagKey);
    }
  }

  /**
   * Returns null both when the control has no map in this scope and when the key is absent, so
   * callers cannot tell the two cases apart.
   */
  public static Object getAttribute(UIControl control, PortalAttributes.Scope scope, String tagKey) {
    UIContext uiContext = control.getContext();
    AttributesKey key = createAttributesKey(control, uiContext);
    Map<AttributesKey, AttributeMap> attrMap = getAttrMap(scope, uiContext);
    AttributeMap mapForControl = attrMap.get(key);
    if (mapForControl != null) {
      return mapForControl.get(tagKey);
    } else {
      return null;
    }
  }  
  
  /**
   * Builds the same three-part key as createAttributesKey. Returns the live key view of the
   * control's map, or an empty list when the control has nothing stored in this scope.
   */
  public static Collection<String> getAttributeNames(UIControl control, PortalAttributes.Scope scope) {
    String label = control.getUniqueKey();
    UIContext uiContext = control.getContext();
    String desktopLabel = uiContext.getDesktopUniqueId();
    Map<AttributesKey, AttributeMap> attrMap = getAttrMap(scope, uiContext);
    AttributesKey key = new AttributesKey(control.getClass(), label, desktopLabel);
    AttributeMap mapForControl = attrMap.get(key);
    if (mapForControl != null) {
      return mapForControl.keySet();
    } else {
      return Collections.emptyList();
    }
  }

  /**
   * Copies each PortalAttributeControlData child into the scope it names, with overwrite false.
   * For example, a child for a session-scope name that is already set in the session leaves the
   * session value unchanged.
   */
  public static void initialize(UIControl control) {
    int count = control.getControlDataChildrenCount();
    for (int i = 0; i < count; i++) {
      UIControlData child = control.getControlDataChild(i);
      if (child instanceof PortalAttributeControlData) {
        PortalAttributeControlData pacd = (PortalAttributeControlData) child;
        setAttribute(control, pacd.getScope(), pacd.getName(), pacd.getValue(), false);
      }
    }
  }

  /**
   * Because all three parts are in the key, two controls of different classes with the same unique
   * key get separate maps. The same control shown on two desktops also gets separate maps.
   */
  private static AttributesKey createAttributesKey(UIControl control, UIContext uiContext) {
    // We key on the control's unique key, its class & the desktop's unique id
    String label = control.getUniqueKey();
    String desktopLabel = uiContext.getDesktopUniqueId();
    return new AttributesKey(control.getClass(), label, desktopLabel);
  }

  /**
   * The casts are unchecked because request and session attributes come back as Object. The
   * request and session maps created here are plain HashMaps. When scope matches none of the
   * branches, the method returns null.
   */
  @SuppressWarnings("unchecked")
  private static Map<AttributesKey, AttributeMap> getAttrMap(PortalAttributes.Scope scope, UIContext context) {
    Map<AttributesKey, AttributeMap> attrMap = null;
    if (scope == PortalAttributes.Scope.APPLICATION) {
      attrMap = ApplicationAttributes.map;
    } else if (scope == PortalAttributes.Scope.SESSION) {
      // Requests the session with create set to true, so a session-scope read or write asks for a
      // session even if none exists yet.
      HttpSession session = context.getSession(true);
      ISessionInternal internalSession = ContainerServicesFactory.getContainerServices().getWebappServices().getInternalSession(session);
      attrMap = (Map<AttributesKey, AttributeMap>) internalSession.getInternalAttribute(SESSION_KEY);
      if (attrMap == null) {
        attrMap = new HashMap<AttributesKey, AttributeMap>();
        internalSession.setInternalAttribute(SESSION_KEY, attrMap);
      }
    } else if (scope == PortalAttributes.Scope.REQUEST) {
      HttpServletRequest request = context.getServletRequest();
      attrMap = (Map<AttributesKey, AttributeMap>) request.getAttribute(REQUEST_KEY);
      if (attrMap == null) {
        attrMap = new HashMap<AttributesKey, AttributeMap>();
        request.setAttribute(REQUEST_KEY, attrMap);
      }
    }
    return attrMap;
  }

}
