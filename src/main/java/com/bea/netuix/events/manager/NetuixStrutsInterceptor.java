/*
 * Registers itself once with the Struts action listener registrar; after each Struts action it
 * resolves the outermost request and looks up the portlet backing context stored there. It then
 * fires a StrutsEventImpl into that request's EventManager, carrying the action name and the
 * portlet's definition and instance labels. No event fires when the resolved request is the same
 * object as the action's request, or when the context lookup throws IllegalStateException or
 * returns null. Any other exception is logged and swallowed, so the Struts action itself is never
 * interrupted.
 */
package com.bea.netuix.events.manager;

import com.bea.netuix.events.internal.StrutsEventImpl;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.servlets.controls.BackingContext;
import com.bea.netuix.servlets.controls.portlet.backing.PortletBackingContext;
import com.bea.netuix.servlets.controls.window.backing.WindowBackingContext;
import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.struts.adapter.action.StrutsActionListener;
import com.bea.struts.adapter.action.StrutsActionListenerRegistrar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.beehive.netui.pageflow.scoping.ScopedServletUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class NetuixStrutsInterceptor
    implements StrutsActionListener {

    /**
     * Read and set only inside the synchronized register(), so repeated or concurrent calls add
     * just one listener to the registrar.
     */
    private static boolean registered = false;
    public static synchronized void register() {
        if(!registered) {
            StrutsActionListenerRegistrar.getInstance().register(new NetuixStrutsInterceptor());
            registered = true;
        }
    }

    public void actionHappened(HttpServletRequest request,
                               HttpServletResponse response,
			       Action action,
			       ActionForm actionForm,
			       ActionMapping actionMapping) {
        try {
            // Struts frequently employs nesteds/forwards. We need the original request.
            HttpServletRequest outerRequest = ScopedServletUtils.getOuterRequest(request);

            // This second unwrap happens only when NetUI is enabled; if both unwraps return the
            // original request object, no wrapping outer request exists and nothing is fired.
            outerRequest = getOuterRequest(outerRequest);
            if (outerRequest == request){
                return;
            }

            // Retrieve the portlet backing context from the outer request.

            PortletBackingContext bc;
            try {
               bc =
                  (PortletBackingContext)BackingContext.getContextFromRequest(
                      WindowBackingContext.CLASS_NAME, outerRequest);
            } catch (IllegalStateException ise) {
                // the backing context is in an invalid state; abort quietly.
                return;
            }

            // no backing context: there is no portlet to fire the event for.
            if (bc != null) {
                // The event carries the mapping path without its leading slash, for example
                // "/myaction" becomes "myaction".
                String actionName = getActionName(actionMapping);
                StrutsEventImpl event = new StrutsEventImpl();
                event.setAction(actionName);

                event.setSourcePortletDefinition(bc.getDefinitionLabel());
                event.setSourcePortletInstance(bc.getInstanceLabel());

                // The manager is fetched, or created, on the outer request, so the event joins the
                // queue shared by that whole request; fireEvent can still drop it when nothing
                // subscribes to its type.
                EventManager eMan = EventManager.getEventManagerFromRequest(outerRequest);
                eMan.fireEvent(event);
            }
        } catch(Exception e) {
            NetUIxLoggerFactory.getLogger().logTaskException("Unspecified error in intercepting a struts action",
                                                             this.getClass().getName(), e) ;
        }
	}

    /**
     * Convert the action mapping path (e.g. /myaction) to a NetUIx page flow action name (e.g. myaction);
     */
    static private String getActionName(ActionMapping actionMapping) {
        // Strip leading slash
        String actionName = actionMapping.getPath();
        // Only one leading slash is removed, so "//a" gives "/a"; an empty path throws
        // StringIndexOutOfBoundsException, which actionHappened catches and logs.
        if(actionName.charAt(0) == '/') {
            actionName = actionName.substring(1);
        }
        return actionName;
    }

    static private HttpServletRequest getOuterRequest(HttpServletRequest request) {
        // Without NetUI the request comes back unchanged, so actionHappened fires only if the
        // first unwrap already produced a different request.
        if(AppDescriptor.getInstance().isNetuiEnabled()) {
            request = ScopedServletUtils.getOuterRequest(request);
        }
        return request;
    }
}
