package com.bea.netuix.servlets.controls.portlet.events;

import com.bea.netuix.nf.UIControlData;

/**
 * Handler action that fires a custom event from the handling portlet.
 */
public class FireCustomEvent extends UIControlData implements FireEvent {

  /**
   * Name of the custom event to fire; the decorator reads it when the event is handled.
   */
  String event;

  /**
   * This is read by the decorator, not through a getter.
   */
  public void setEvent(String event) {
    this.event = event;
  }

  /**
   * Each call returns a new decorator bound to this data object.
   */
  public FireEventDecorator createDecorator() {
    return new FireCustomEventDecorator(this);
  }
}
