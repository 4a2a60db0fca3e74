package com.bea.netuix.servlets.controls;

import com.bea.netuix.nf.UIControl;

/**
 * Use ControlContextHelper instead.
 */
public class ControlContextUtil {
  /**
   * Returns the control associated with the given context.
   *
   * @param context the ControlContext whose control you want
   * @return the control associated with the context
   */
  public static final UIControl getControlFromContext(ControlContext context) {
    // Gives the same result as ControlContextHelper.getControl, and a null context also throws
    // NullPointerException.
    return context.getControl();
  }
}
