package com.bea.netuix.servlets.controls.portlet.events;

import com.bea.netuix.nf.UIControlData;

/**
 * Handler action that raises a Faces action on the portlet's Faces content.
 */
public class FireFacesAction extends UIControlData implements FireEvent {

  /**
   * This is the Faces action to raise when the event is handled.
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
    return new FireFacesDecorator(this);
  }
}
