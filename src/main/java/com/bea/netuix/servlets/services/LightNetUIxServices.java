/*
 * Supplies WebLogic-specific framework services on top of the DefaultNetUIxServices behavior. It
 * creates a render cache and a control tree walker pool, makes the WebLogic output stream finish
 * instead of just flushing, takes production mode from the server configuration, and checks
 * licenses. Both license checks share a versioned application name that is resolved lazily, and
 * each turns an IllegalStateException or LicenseError into false. The restricted limit getters
 * read the first value of a license property and return 0 when it is absent. File change detection
 * is handed to P13nFilesystemChangeDetector.
 */
package com.bea.netuix.servlets.services;

import com.bea.netuix.PortalFrameworkProduct;
import com.bea.netuix.nf.HttpServletResponseWrapper;
import com.bea.netuix.nf.IRenderCache;
import com.bea.netuix.nf.RenderCache;
import com.bea.netuix.nf.concurrency.ControlTreeWalkerPool;
import com.bea.netuix.nf.concurrency.IControlTreeWalkerPool;
import com.bea.netuix.servlets.util.IFilesystemChangeDetector;
import com.bea.p13n.license.LicenseError;
import com.bea.p13n.license.LicenseHelper;
import com.bea.p13n.license.LicensedComponent;
import com.bea.p13n.management.ApplicationHelper;
import com.bea.p13n.management.ServerConfiguration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import weblogic.servlet.internal.ServletOutputStreamImpl;
import weblogic.servlet.internal.ServletResponseImpl;

public class LightNetUIxServices
    extends DefaultNetUIxServices {

  /**
   * Components that must all be licensed for checkPortalFrameworkLicense to return true.
   */
  private static final LicensedComponent[] licensedComponents =
      new LicensedComponent[] {PortalFrameworkProduct.CORE, PortalFrameworkProduct.FRAMEWORK};

  /**
   * The full framework components plus RESTRICTED_FRAMEWORK, checked by
   * checkRestrictedPortalFrameworkLicense.
   */
  private static final LicensedComponent[] licensedRestrictedComponents =
      new LicensedComponent[] {PortalFrameworkProduct.CORE, PortalFrameworkProduct.FRAMEWORK,
          PortalFrameworkProduct.RESTRICTED_FRAMEWORK};
  /**
   * Key under RESTRICTED_FRAMEWORK whose first value is the portal limit;
   * PORTLET_LIMIT_LICENSE_KEY plays the same role for portlets.
   */
  private static final String PORTAL_LIMIT_LICENSE_KEY = "portals";
  private static final String PORTLET_LIMIT_LICENSE_KEY = "portlets";
  /**
   * Stays null until the first license check resolves it; both checks then reuse the same value.
   */
  private String versionedApplicationName;

  @Override
  public IRenderCache createCache() {
    return new RenderCache();
  }

  @Override
  public IControlTreeWalkerPool createControlTreeWalkerPool() {
    ControlTreeWalkerPool pool = new ControlTreeWalkerPool();
    return pool;
  }

  @Override
  public void fixupControlTreeWalkerResponse(
      HttpServletRequest request, HttpServletResponse response) {
    // Both casts require the response to be an HttpServletResponseWrapper around a WebLogic
    // ServletResponseImpl; any other type throws ClassCastException.
    HttpServletResponseWrapper responseWrapper = (HttpServletResponseWrapper) response;
    ServletResponseImpl internalResponse =
        (ServletResponseImpl) responseWrapper.getResponse();
    // A HEAD response has no body, so its stream is left unchanged; a wrapper with no inner
    // response is skipped as well.
    if (internalResponse != null && !request.getMethod().equals("HEAD")) {
      ServletOutputStreamImpl sosImpl =
          (ServletOutputStreamImpl) internalResponse.getOutputStreamNoCheck();
      // Tell the ServletOutputStream to finish the output stream rather than just flush it.
      sosImpl.setDoFinish(true);
    }
  }

  @Override
  public boolean isProductionMode(boolean isNetUIEnabled) {
    return ServerConfiguration.isProductionMode();
  }

  @Override
  public boolean checkPortalFrameworkLicense() {
    try {
      if (versionedApplicationName == null) {
        versionedApplicationName = ApplicationHelper.getVersionedAppName();
      }
      LicenseHelper.getInstance().checkLicense(licensedComponents, versionedApplicationName);
      return true;
    } catch (IllegalStateException e) {
      // A failure from resolving the name or from the license check is reported as unlicensed
      // instead of being thrown.
      return false;
    } catch (LicenseError licenseError) {
      return false;
    }
  }

  @Override
  public boolean checkRestrictedPortalFrameworkLicense() {
    try {
      if (versionedApplicationName == null) {
        versionedApplicationName = ApplicationHelper.getVersionedAppName();
      }
      LicenseHelper.getInstance()
          .checkLicense(licensedRestrictedComponents, versionedApplicationName);
      return true;
    } catch (IllegalStateException e) {
      return false;
    } catch (LicenseError licenseError) {
      return false;
    }
  }

  @Override
  public int getRestrictedPortalLimit() {
    // Only the first value counts, so {"5", "10"} yields 5. A null array, an empty array or a null
    // first value yields 0, and a non-numeric value throws NumberFormatException.
    String[] vals =
        LicenseHelper.getInstance().getLicensePropertyValues(PortalFrameworkProduct.RESTRICTED_FRAMEWORK,
            PORTAL_LIMIT_LICENSE_KEY);
    if (vals == null || vals.length < 1) {
      return 0;
    } else {
      if (vals[0] == null)
        return 0;
      else
        return Integer.parseInt(vals[0]);
    }
  }

  @Override
  public int getRestrictedPortletLimit() {
    // Same rules as getRestrictedPortalLimit, read from the portlet limit key.
    String[] vals =
        LicenseHelper.getInstance().getLicensePropertyValues(PortalFrameworkProduct.RESTRICTED_FRAMEWORK,
            PORTLET_LIMIT_LICENSE_KEY);
    if (vals == null || vals.length < 1) {
      return 0;
    }
    if (vals[0] == null)
      return 0;
    return Integer.parseInt(vals[0]);
  }

  @Override
  public IFilesystemChangeDetector createFilesystemChangeDetector(ServletContext context) {
    return new P13nFilesystemChangeDetector(context);
  }

}
