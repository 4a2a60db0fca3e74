package com.bea.netuix.servlets.controls;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.controls.ajax.Ajaxable;
import com.bea.netuix.servlets.controls.application.Desktop;
import com.bea.netuix.servlets.manager.AppContext;
import com.bea.netuix.servlets.services.ContainerServicesFactory;

/**
 * This is the base class of all controls that are part of the portal
 * framework.
 *
 */
public abstract class NetUIxControl extends UIControl implements Ajaxable {
  
  public NetUIxControl() {
    super();
  }

  public void checkLicense() {
    boolean licenseValid = ContainerServicesFactory.getContainerServices()
.getNetUIxServices()
        .checkRestrictedPortalFrameworkLicense();
    // An invalid license suspends and hides the control and logs the problem. This happens on
    // every call that finds the license invalid.
    if (!licenseValid) {
      // this is the invalid license visual state
      setSuspended(true);
      setVisible(false);
      
      NetUIxLoggerFactory.getLogger().invalidPortalFrameworkLicense();
    }
  }

  /**
   * Returns this control's Desktop (if one exists).
   *
   * @return the Desktop
   */
  public Desktop getDesktop() {
    // getContext() must be non-null here. Only a missing AppContext is turned into a null Desktop.
    AppContext appContext = getContext().getAppContext();
    if (appContext != null) {
      return appContext.getDesktop();
    }
    else {
      return null;
    }
  }
}
