package com.bea.netuix.servlets.controls.application.backing;

import com.bea.netuix.servlets.controls.BackingContext;
import com.bea.netuix.servlets.controls.ControlContext;
import com.bea.netuix.servlets.controls.application.Header;

import javax.servlet.http.HttpServletRequest;

/**
 * This class enables interactions with Header objects.
 */
public class HeaderBackingContext extends BackingContext {

  /**
   * Constructs a HeaderBackingContext for the Header.
   * 
   * @param header the Header to construct this backing context around.
   */
  public HeaderBackingContext(Header header) {
    super(header);
  }

  /**
   * Returns the currently bound HeaderBackingContext, falling back to the Header of the
   * Desktop bound to the request.
   * 
   * @param request the currently pending HttpServletRequest.
   * @return a HeaderBackingContext matching the Header, or null if none is found.
   */
  public static HeaderBackingContext getHeaderBackingContext(HttpServletRequest request) {
    // A HeaderBackingContext bound directly in the request takes precedence over the one reached
    // through the desktop.
    HeaderBackingContext hbc = 
      ControlContext.getContextFromRequest(HeaderBackingContext.class, request);
    if (hbc != null) {
      return hbc;
    }

    // Fallback to the desktop's header; null when neither the desktop context nor its header
    // exists.
    DesktopBackingContext dbc = DesktopBackingContext.getDesktopBackingContext(request);
    if (dbc != null) {
      return dbc.getHeaderBackingContextRecursive();
    }

    return null;
  }
}
