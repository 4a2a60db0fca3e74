package com.bea.netuix.servlets.controls.portlet.events;

import com.bea.netuix.nf.UIControlData;

/**
 * Handler action that invokes a method of the handling portlet's backing file. The method is
 * public, returns void and takes (HttpServletRequest, HttpServletResponse, Event).
 */
public class FireBackingFileEvent extends UIControlData implements FireEvent {

  /**
   * Name of the backing file method; the decorator reads it when the event is handled.
   */
  String method;

  /**
   * Only the name is kept, because the parameter types of the method are fixed.
   */
  public void setMethod(String method) {
    this.method = method;
  }

  /**
   * Each call returns a new decorator bound to this data object.
   */
  public FireEventDecorator createDecorator() {
    return new FireBackingFileEventDecorator(this);
  }
}
