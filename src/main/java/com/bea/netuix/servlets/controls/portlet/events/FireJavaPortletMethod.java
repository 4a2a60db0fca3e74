/*
 * Calls a named method of the parent Java portlet when an event arrives. handleEvent readies the
 * portlet's container action request from the current servlet request, has the AppContainer for
 * the servlet context invoke the method with the event, and passes the returned response to
 * processUpdates; setParent and setMethod must be called before it.
 */
package com.bea.netuix.servlets.controls.portlet.events;

import com.bea.netuix.events.Event;
import com.bea.netuix.nf.UIControlData;
import com.bea.netuix.servlets.controls.portlet.JavaPortlet;
import com.bea.netuix.servlets.controls.window.Window;
import com.bea.p13n.util.debug.Debug;
import com.bea.portlet.container.AppContainer;
import com.bea.portlet.context.ContainerActionRequest;
import com.bea.portlet.context.ContainerActionResponse;

public class FireJavaPortletMethod extends UIControlData implements FireEvent {
  private static final Debug debug = Debug.getInstance(FireJavaPortletMethod.class);

  Window parent;

  public Window getParent() {
    return parent;
  }

  public void setParent(Window parent) {
    this.parent = parent;
  }

  String method;

  public String getMethod() {
    return method;
  }

  public void setMethod(String method) {
    this.method = method;
  }

  public void handleEvent(Event e) {
    // The parent must be a JavaPortlet; the cast below depends on it.
    assert( getParent() instanceof JavaPortlet);
    final JavaPortlet p = (JavaPortlet) getParent();

    ContainerActionResponse r = null;
    try {
      ContainerActionRequest containerActionRequest =
        p.getContainerActionRequest();
      containerActionRequest.copyFromHttpServletRequest(p.getRequest(), null);
      // The request is flagged as an action-type URL before invokeMethod receives it.
      containerActionRequest.setUrlTypeAction(true);

      AppContainer appContainer =
        AppContainer.getAppContainer(p.getContext().getServletContext());
      r = appContainer.invokeMethod(p.getRequest(), p.getResponse(), p.getJavaPortletName(),
        method, e, containerActionRequest);
      p.processUpdates(r);
    }
    catch (Throwable t) {
      // r is still null only if the failure came before invokeMethod returned; a new response then
      // carries the throwable through processUpdates so the portlet shows it, while later failures
      // are only logged when debug is on.
      if (r == null) {
        // Show a totally unhandled exception to the portlet author
        r = new ContainerActionResponse();
        r.setExceptionCause(t);
        p.processUpdates(r);
      }
      if (debug.ON) {
        debug.out(t);
      }
    }
  }

  public FireEventDecorator createDecorator() {
    return new FireJavaPortletMethodDecorator(this);
  }

}
