/*
 * Supplies a FireActivatePageEventDecorator, which makes the parent book change to this portlet's
 * page.
 */
package com.bea.netuix.servlets.controls.portlet.events;

import com.bea.netuix.nf.UIControlData;

public class FireActivatePageEvent extends UIControlData implements FireEvent {
  public FireEventDecorator createDecorator() {
    return new FireActivatePageEventDecorator(this);
  }
}
