package com.bea.netuix.servlets.controls.portlet.events;

import com.bea.netuix.events.Event;
import com.bea.netuix.servlets.controls.content.FacesContent;
import com.bea.netuix.servlets.controls.window.Content;

/**
 * Decorator class for FireFaces action
 */
public class FireFacesDecorator extends FireEventDecorator {
  /**
   * Create an instance
   *
   * @param fireFacesAction the composite, holding title for the event
   */
  public FireFacesDecorator(FireFacesAction fireFacesAction) {
    this.fireFacesAction = fireFacesAction;
  }

  /**
   * Raises the configured Faces action on the portlet's content.
   *
   * @param e Event
   */
  public void handleEvent(Event e) {
    try {
      // should we fire the event
      if (!canHandleEvent()) {
        return;
      }

      /*We invalidate the cache so that if there is some javascript in the label, it will 
        evaluate
        */
      parent.invalidateCache();

      // Get the FacesContent and fire the action
      Content content = parent.getContent();
      // Assumes the first child of the content is a FacesContent. Anything else throws
      // ClassCastException, which the outer catch records on the portlet.
      FacesContent faces = (FacesContent) content.getChild(0);
      faces.raiseFacesAction(fireFacesAction.getAction(), false);
    }
    catch (Throwable e2) {
      raiseThrowable(e2);
    }
  }

  private FireFacesAction fireFacesAction;
}
