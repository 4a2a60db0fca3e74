package com.bea.netuix.servlets.controls;

import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.servlets.services.ContainerServicesFactory;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 *
 * Any portlet that needs to check for entitlements should
 * subclass this.
 *
 * It will add the context of the current control to the check.
 */
public abstract class EntitledUIControl extends AdministeredBackableControl {
  
  /**
   * See UIControl for a detailed description of skeletonUri.
   *
   * @param skeletonUri the skeleton JSP
   */
  public EntitledUIControl(String skeletonUri)
  {
    super(skeletonUri);
  }
  
  /**
   * See UIControl for a detailed description of skeletonUri.
   * This constructor is for control implementations that want to create their
   * own tag extension class.
   *
   * @param skeletonUri the skeleton JSP
   * @param tagName tag name to be used for creation of UIControlTag
   * implementation.
   */
  public EntitledUIControl(String skeletonUri, String tagName) {
    super(skeletonUri, tagName);
    
  }

  /*
   * Cache of entitlement results for this control, keyed by capability name
   */
  private HashMap<String,Boolean> _entitledCapabilities;
  
  static int totalCached = 0;
  
  /**
   * Check the entitlement capability using this control's request.
   * 
   * The results are cached in a Map per capability name.
   * 
   * @param capability the capability to check
   * @return isCapable
   */
  public boolean isCapable (Capability capability) {
    return isCapable1(capability, null);
  }
  
  /**
   * Check the entitlement capability using the given request.
   * 
   * @param capability the capability to check
   * @param request the request to use, or null to use this control's request
   * @return isCapable
   */
  public boolean isCapable1 (Capability capability, HttpServletRequest request) {
    
    // Assume everything is entitled if not enabled
    if (!AppDescriptor.getInstance().isEntitlementsEnabled())
      return true;
    
    // Try to retrieve from hash
    boolean capable;
    
    // The cache is per control instance and keyed by capability name. A cached result is returned
    // whatever request argument is given, so the request only matters on the first check of each
    // name.
    if (_entitledCapabilities != null)
    {
      
      Boolean rv = _entitledCapabilities.get(capability.getName());
      
      if (rv != null) {
        return rv;
      }
    }
    // Get the entitlement from the container services.
    capable = ContainerServicesFactory.getContainerServices().getNetUIxServices().isCapable(capability, this, (request == null ) ? getRequest() : request);
    
    // The map is created lazily, so controls that never check a capability allocate nothing.
    if (_entitledCapabilities == null) {
      _entitledCapabilities = new HashMap<String,Boolean>(6);
    }
    
    // Denials are cached too, so a false result also sticks for the life of this instance.
    _entitledCapabilities.put(capability.getName(), new Boolean(capable));
   
    
    return capable;
    
  } 
  
}
