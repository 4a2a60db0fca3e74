package com.bea.netuix.servlets.controls.portlet.events;

import com.bea.netuix.nf.UIControlData;

/**
 * Handler action that raises a page flow action, resolved in the directory of the portlet's
 * page flow.
 */
public class FirePageFlowAction extends UIControlData implements FireEvent {

  /**
   * This is the action name, resolved relative to the page flow's directory.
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
    return new FirePageFlowActionDecorator(this);
  }
}
