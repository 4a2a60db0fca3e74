package com.bea.netuix.servlets.controls.portlet.events;

import com.bea.netuix.events.manager.EventListener;
import com.bea.netuix.servlets.controls.portlet.Portlet;
import com.bea.netuix.servlets.controls.window.Window;
import com.bea.netuix.servlets.controls.window.WindowCapabilities;

/**
 * Abstract superclass for a family of Decorators for FireEvents
 */
public abstract class FireEventDecorator implements EventListener {

  /**
   * Gets the window this decorator acts for
   */
  public Window getParent() {
    return parent;
  }

  /**
   * Sets the window this decorator acts for
   */
  public void setParent(Window parent) {
    this.parent = parent;
  }

  /**
   * get the onlyIfDisplayed property
   * @return flag indicating whether to only fire the event when the portlet is displayed or
   * always fire it
   */
  public boolean isOnlyIfDisplayed() {
    return onlyIfDisplayed;
  }

  /**
   * set the onlyIfDisplayed property indicating whether to only fire the event when the
   * portlet is displayed or always fire it
   *
   * @param onlyIfDisplayed onlyIfDisplayed property value
   */
  public void setOnlyIfDisplayed(boolean onlyIfDisplayed) {
    this.onlyIfDisplayed = onlyIfDisplayed;
  }

  /**
   * A deleted portlet never handles events, whether it is flagged deleted or is in the DELETE
   * window state. With onlyIfDisplayed set, the window must also be displayed in full and
   * VIEW-capable. Clearing the flag skips only the display test. The parent is cast to Portlet, so
   * any other Window throws ClassCastException.
   */
  public boolean canHandleEvent() {
    if ((((Portlet) parent).isDeleted()) ||
      ((Portlet) parent).getWindowState().getName().equals(WindowCapabilities.DELETE.getName())) {
      return false;
    }

    if (isOnlyIfDisplayed() && (!parent.isDisplayedFull() ||
      !parent.isCapable(WindowCapabilities.VIEW))) {
      return false;
    }

    return true;
  }

  /**
   * Jacks up exceptions to the portlet level
   *
   * @param t the exception
   */
  public void raiseThrowable(Throwable t) {
    // Only a Portlet parent can record the failure. For any other window the throwable is dropped.
    if (parent instanceof Portlet) {
      ((Portlet) parent).setFailure(t);
    }
  }

  Window parent;
  /**
   * Defaults to false here, unlike EventHandler, where onlyIfDisplayed starts true.
   */
  boolean onlyIfDisplayed;
}
