package com.bea.netuix.servlets.controls.portlet.events;

import com.bea.netuix.events.Event;
import com.bea.netuix.events.internal.CustomEventImpl;
import com.bea.netuix.logging.NetUIxLoggerFactory;

/**
 * Decorator class for CustomEvent dispatched via {@link FireCustomEvent}
 */
public class FireCustomEventDecorator extends FireEventDecorator {
  /**
   * Constructor
   *
   * @param fireCustomEvent the composite, holding actual params for custom event(event, value)
   */
  public FireCustomEventDecorator(FireCustomEvent fireCustomEvent) {
    this.fireCustomEvent = fireCustomEvent;
  }

  public void handleEvent(Event e) {
    try {
      // A null event name is logged and nothing is fired. This happens before the portlet state is
      // checked.
      if (fireCustomEvent.event == null) {
        NetUIxLoggerFactory.getLogger().nullCustomEvent();
        return;
      }

      // should we fire the event
      if (!canHandleEvent()) {
        return;
      }

      /*We invalidate the cache so that if there is some javascript in the label, it will 
        evaluate
        */
      parent.invalidateCache();

      CustomEventImpl newEvent = new CustomEventImpl();
      newEvent.setName(fireCustomEvent.event);
      newEvent.setSourcePortletDefinition(parent.getDefinitionLabel());
      // The source is this portlet's definition and instance labels, not those of the event that
      // triggered the handler.
      newEvent.setSourcePortletInstance(parent.getLabel());

      // Dispatch the new event to listeners.
      parent.getContext().getEventManager().fireEvent(newEvent);
    }
    catch (Throwable e2) {
      // Any failure, including one from a listener, is recorded on the portlet instead of being
      // thrown.
      raiseThrowable(e2);
    }
  }

  FireCustomEvent fireCustomEvent;


}
