package com.bea.netuix.servlets.controls.portlet.events;

import com.bea.netuix.nf.UIControlData;

/**
 * Handler action that raises a Struts action, resolved in the module of the portlet's Struts
 * content.
 */
public class FireStrutsAction extends UIControlData implements FireEvent {

  /**
   * This is the action name, resolved within the module of the portlet's Struts content.
   */
  private String action;

  public String getAction() {
    return action;
  }

  public void setAction(String action) {
    this.action = action;
  }

  /**
   * Each call returns a new decorator bound to this data object.
   */
  public FireEventDecorator createDecorator() {
    return new FireStrutsActionDecorator(this);
  }
}
