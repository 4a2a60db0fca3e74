package com.bea.netuix.servlets.controls.application.backing;

import com.bea.netuix.servlets.controls.BackingContext;
import com.bea.netuix.servlets.controls.ControlContext;
import com.bea.netuix.servlets.controls.application.Footer;

import javax.servlet.http.HttpServletRequest;

/**
 * This class enables interactions with Footer objects.
 */
public class FooterBackingContext extends BackingContext {

  /**
   * Constructs a FooterBackingContext for the Footer.
   * 
   * @param footer The Footer to construct this backing context around.
   */
  public FooterBackingContext(Footer footer) {
    super(footer);
  }

  /**
   * Returns the currently bound FooterBackingContext, falling back to the Footer of the
   * Desktop bound to the request.
   *
   * @param request The currently pending HttpServletRequest.
   * @return a FooterBackingContext matching the Footer, or null if none is found.
   */
  public static FooterBackingContext getFooterBackingContext(HttpServletRequest request) {
    // A FooterBackingContext bound directly in the request takes precedence over the one reached
    // through the desktop.
    FooterBackingContext fbc = 
      ControlContext.getContextFromRequest(FooterBackingContext.class, request);
    if (fbc != null) {
      return fbc;
    }

    // Fallback to the desktop's footer; null when neither the desktop context nor its footer
    // exists.
    DesktopBackingContext dbc = DesktopBackingContext.getDesktopBackingContext(request);
    if (dbc != null) {
      return dbc.getFooterBackingContextRecursive();
    }

    return null;
  }
}
