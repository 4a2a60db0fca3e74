/*
 * Runs the Java portlet method named by a FireJavaPortletMethod when an event reaches the parent
 * window, with the same request setup and error handling as that class's handleEvent. Before the
 * call it returns unless canHandleEvent allows it, then clears the portlet cache; during the call
 * the parent's backing context is bound to the request.
 */
package com.bea.netuix.servlets.controls.portlet.events;

import com.bea.netuix.events.Event;
import com.bea.netuix.servlets.controls.Backable;
import com.bea.netuix.servlets.controls.portlet.JavaPortlet;
import com.bea.p13n.util.debug.Debug;
import com.bea.portlet.container.AppContainer;
import com.bea.portlet.context.ContainerActionRequest;
import com.bea.portlet.context.ContainerActionResponse;

public class FireJavaPortletMethodDecorator extends FireEventDecorator {
  private static final Debug debug = Debug.getInstance(FireJavaPortletMethod.class);

  private FireJavaPortletMethod fireEvent;

  public FireJavaPortletMethodDecorator(FireJavaPortletMethod fireEvent) {
    this.fireEvent = fireEvent;
  }

  public void handleEvent(Event e) {
    assert( getParent() instanceof JavaPortlet);

    // This check sits outside the try, so an exception from it leaves handleEvent instead of
    // becoming a response.
    if (!canHandleEvent()) {
      return;
    }

    /*We invalidate the cache so that if there is some javascript in the label, it will
      evaluate
      */
    parent.invalidateCache();

    final JavaPortlet p = (JavaPortlet) getParent();

    ContainerActionResponse r = null;
    try {
      // Bound inside the try and released in the finally, so the request does not keep the context
      // after this call, even on failure.
      Backable.Impl.setContextInRequest(parent);

      ContainerActionRequest containerActionRequest = p.getContainerActionRequest();
      containerActionRequest.copyFromHttpServletRequest(p.getRequest(), null);
      containerActionRequest.setUrlTypeAction(true);

      AppContainer appContainer = AppContainer.getAppContainer(p.getContext().getServletContext());
      r = appContainer.invokeMethod(p.getRequest(), p.getResponse(), p.getJavaPortletName(),
                                    fireEvent.getMethod(), e, containerActionRequest);
      p.processUpdates(r);
    } catch(Throwable t) {
        if (r == null) {
            // Show a totally unhandled exception to the portlet author
            r = new ContainerActionResponse();
            r.setExceptionCause(t);
            p.processUpdates(r);
        }
        if (debug.ON) {
            debug.out(t);
        }
    } finally {
      Backable.Impl.removeContextFromRequest(parent);
    }
  }
}
