package com.bea.netuix.events.manager;

import com.bea.netuix.events.internal.PageFlowEventImpl;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.servlets.controls.BackingContext;
import com.bea.netuix.servlets.controls.portlet.backing.PortletBackingContext;
import com.bea.netuix.servlets.controls.window.backing.WindowBackingContext;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.p13n.util.debug.Debug;

import javax.servlet.http.HttpServletRequest;

import org.apache.beehive.netui.pageflow.interceptor.InterceptorChain;
import org.apache.beehive.netui.pageflow.interceptor.InterceptorException;
import org.apache.beehive.netui.pageflow.interceptor.action.ActionInterceptor;
import org.apache.beehive.netui.pageflow.interceptor.action.ActionInterceptorContext;
import org.apache.beehive.netui.pageflow.interceptor.action.AfterNestedInterceptContext;
import org.apache.beehive.netui.pageflow.internal.InternalUtils;
import org.apache.beehive.netui.pageflow.scoping.ScopedServletUtils;
import org.apache.struts.action.ActionForm;

/**
 * This class is an interceptor so that pageflow actions
 * can work with NetUIx events. After a pageflow action, this class
 * fires a NetUIx page flow event into the request's event manager.
 * If it exists, the WindowBackingContext will be looked up, and
 * the definition and instance labels of the currently executing NetUIx
 * portlet will be saved in the event.
 */
public class NetuixPageFlowInterceptor
    extends ActionInterceptor{

    private static final Debug debug = Debug.getInstance(NetuixPageFlowInterceptor.class);

    /**
     * Nothing to do after nested intercepts.
     */
    public void afterNestedIntercept(AfterNestedInterceptContext context) {
    }

    public void postAction(ActionInterceptorContext context,
                           InterceptorChain chain) throws InterceptorException {

        // this method is called after *every* pageflow action.
        if (debug.ON) debug.out("intercepting pageflow action: " + context.getActionName());

        // Other exceptions are logged and swallowed, so a failure to fire the event still lets the
        // chain continue below.
        fire: try {
            // PageFlow frequently employs nesteds/forwards. We need the original request.
            HttpServletRequest outerRequest =
                ScopedServletUtils.getOuterRequest(context.getRequest());

            // The container services may unwrap the request further, to the portal's outermost
            // request.
            outerRequest = ContainerServicesFactory.getContainerServices().getWebappServices().getOuterRequest(outerRequest);
            // An unchanged request means the action is not running inside a portlet, so no event
            // is fired.
            if (outerRequest == context.getRequest()){
                break fire;
            }
            // Retrieve the portlet backing context from the outer request.

            PortletBackingContext bc;
            // The backing context supplies the definition and instance labels of the portlet that
            // ran the action.
            try {
               bc =
                  (PortletBackingContext)BackingContext.getContextFromRequest(
                      WindowBackingContext.CLASS_NAME, outerRequest);
            } catch (IllegalStateException ise) {
                // the backing context is in an invalid state; quietly fire no event.
                break fire;
            }

            // no backing context: there is no portlet to fire the event for.
            if (bc == null) {
                break fire;
            }

            PageFlowEventImpl event = new PageFlowEventImpl();
            event.setSourcePortletDefinition(bc.getDefinitionLabel());
            event.setSourcePortletInstance(bc.getInstanceLabel());
            event.setAction(context.getActionName());

            // pass the forwarded form bean along with the event
            ActionForm outputForm =
                InternalUtils.getForwardedFormBean(context.getRequest(), false);
            event.setOutputForm(outputForm);

            // The event is queued on the outer request's manager, so it is delivered with the rest
            // of that request's events.
            EventManager eMan = EventManager.getEventManagerFromRequest(outerRequest);
            eMan.fireEvent(event);
        } catch (Exception e) {
            NetUIxLoggerFactory.getLogger().logTaskException("Unspecified error in intercepting a pageflow action",
                                                             this.getClass().getName(), e) ;
        }

        // allow all other interceptors to run their post-actions.
        chain.continueChain();
    }

    /**
     * No work before the action, so just pass through.
     */
    public void preAction(ActionInterceptorContext context, InterceptorChain chain) throws
            InterceptorException {
        chain.continueChain();
    }
}
