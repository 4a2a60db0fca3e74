package com.bea.netuix.servlets.controls;

import com.bea.netuix.nf.UIControl;

/**
 * This class provides a convenience method to get the control for a given
 * ControlContext to help in instanceof tests when ControlContexts are
 * derived from PresentationControls.
 */
public class ControlContextHelper {
  /**
   * Call this method instead of ControlContext.getControl().
   *
   * @param cc the ControlContext whose control you want
   * @return the control associated with the context
   */
  public static UIControl getControl(ControlContext cc) {
    // A null cc throws NullPointerException here; the context is neither checked nor wrapped.
    return cc.getControl();
  }
}
