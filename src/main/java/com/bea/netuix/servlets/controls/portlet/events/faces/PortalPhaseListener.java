package com.bea.netuix.servlets.controls.portlet.events.faces;

import com.bea.netuix.events.internal.FacesEventImpl;
import com.bea.netuix.events.manager.EventManager;
import com.bea.netuix.servlets.controls.BackingContext;
import com.bea.netuix.servlets.controls.portlet.backing.PortletBackingContext;
import com.bea.netuix.servlets.controls.window.backing.WindowBackingContext;
import com.bea.portlet.adapter.faces.FacesRequest;

import java.util.Map;

import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Raises a portal Faces event after the restore-view and invoke-application phases. The event name
 * comes from the request's view-id mappings, and the event is tagged with the source portlet.
 */
public class PortalPhaseListener implements PhaseListener {
  /**
   * Request attribute holding the name of the last event fired, so a repeated name is raised only
   * once within one request.
   */
  private static final String LAST_RAISED = "BEA_wlp_last_raised_faces_event";

  public void afterPhase(PhaseEvent phaseEvent) {
    // only the RESTORE_VIEW and INVOKE_APPLICATION phases are handled; all other phases are
    // ignored.

    if (phaseEvent.getPhaseId().equals(PhaseId.RESTORE_VIEW) ||
        phaseEvent.getPhaseId().equals(PhaseId.INVOKE_APPLICATION)) {

      // get the request
      FacesContext facesContext = phaseEvent.getFacesContext();

      Object reqObj = facesContext.getExternalContext().getRequest();
      // Without a servlet request there is no place to read the mappings or the backing context
      // from.
      if (!(reqObj instanceof HttpServletRequest)) {
        return;
      }
      HttpServletRequest req = (HttpServletRequest) reqObj;

      // get the event mappings
      Map<String, String> eventMappings = null;
      // Keys are view ids written as faces URLs, or "*"; values are event names.
      eventMappings = (Map<String, String>) req.getAttribute("BEAFACESEVENTMAPPINGS");

      // it's not an error if there are no mappings
      if (eventMappings == null)
        return;
      // unwrap the FacesRequest so the backing context can be found
      if ((req instanceof FacesRequest)) {
        // Only one wrapper level is removed, because the backing context is looked up on the
        // wrapped request.
        req = (HttpServletRequest) ((HttpServletRequestWrapper) req).getRequest();
      }

      // get the parent window context
      PortletBackingContext bc = null;
      try {
        bc = (PortletBackingContext) BackingContext.getContextFromRequest(
            WindowBackingContext.CLASS_NAME, req);
      } catch (IllegalStateException ise) {
        // without a backing context no event can be related back to a source portlet
        return;
      }

      // set the parent portlet info
      if (bc != null) {
        FacesEventImpl event = new FacesEventImpl();
        event.setSourcePortletDefinition(bc.getDefinitionLabel());
        event.setSourcePortletInstance(bc.getInstanceLabel());

        // the event name is looked up by the view id converted to a faces url;
        // otherwise, default to the entry mapped to * if it is present
        UIViewRoot viewRoot = facesContext.getViewRoot();
        // For example, "/pages/home.jsp" becomes "/pages/home.faces", which matches keys written
        // as faces URLs.
        String actionPath = viewRoot.getViewId().replaceAll("\\.jsp$", ".faces");

        String eventName = eventMappings.get(actionPath);

        // if event name is null, then default to * mapping if it exists
        if (eventName == null)
          eventName = eventMappings.get("*");

        if (eventName != null) {
          // Both handled phases run in one request, so a view mapping to the same name in each
          // would otherwise be raised twice.
          String lastRaised = (String) req.getAttribute(LAST_RAISED);

          // don't fire the same event twice in a row for one request
          if ((lastRaised == null) || (!lastRaised.equals(eventName))) {
            event.setEventName(eventName);
            final EventManager eMan = EventManager.getEventManagerFromRequest(req);
            eMan.fireEvent(event);
            // Set only after fireEvent returns, so a failure while firing leaves the previous name
            // in place.
            req.setAttribute(LAST_RAISED, eventName);
          }
        }
      }
    }
  }

  public void beforePhase(PhaseEvent phaseEvent) {}

  public PhaseId getPhaseId() {
    return PhaseId.ANY_PHASE; // need to look at all phases
  }
}
