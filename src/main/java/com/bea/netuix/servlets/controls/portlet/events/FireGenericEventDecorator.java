package com.bea.netuix.servlets.controls.portlet.events;

import com.bea.netuix.events.Event;
import com.bea.netuix.events.internal.GenericEventImpl;
import com.bea.netuix.logging.NetUIxLoggerFactory;

/**
 * Decorator class for GenericEvent dispatched via {@link FireGenericEvent}
 */
public class FireGenericEventDecorator extends FireEventDecorator {
  /**
   * Constructor
   *
   * @param fireGenericEvent the composite, holding actual params for generic event(event, value)
   */
  public FireGenericEventDecorator(FireGenericEvent fireGenericEvent) {
    this.fireGenericEvent = fireGenericEvent;
  }

  public void handleEvent(Event e) {
    try {
      // A null event name is logged and nothing is fired. This happens before the portlet state is
      // checked.
      if (fireGenericEvent.event == null) {
        NetUIxLoggerFactory.getLogger().nullGenericEvent();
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

      GenericEventImpl newEvent = new GenericEventImpl();
      newEvent.setName(fireGenericEvent.event);
      newEvent.setSourcePortletDefinition(parent.getDefinitionLabel());
      // The source labels come from this portlet, so listeners see it as the origin of the generic
      // event.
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

  FireGenericEvent fireGenericEvent;


}
