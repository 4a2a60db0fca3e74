package com.bea.netuix.servlets.controls.portlet.events;

import com.bea.netuix.events.Event;
import com.bea.netuix.events.internal.CustomEventImpl;
import com.bea.netuix.events.internal.GenericEventImpl;
import com.bea.netuix.events.internal.PageFlowEventImpl;
import com.bea.netuix.servlets.controls.Backable;
import com.bea.netuix.servlets.controls.content.PageFlowContent;
import com.bea.netuix.servlets.controls.window.Content;
import com.bea.p13n.util.debug.Debug;

import java.io.Serializable;

import org.apache.struts.action.ActionForm;

/**
 * Decorator class for FirePageFlowAction action
 */
public class FirePageFlowActionDecorator extends FireEventDecorator {
    private static Debug debug = Debug.getInstance(FirePageFlowActionDecorator.class);

    /**
     * Create an instance
     *
     * @param firePageFlowAction the composite, holding title for the event
     */
    public FirePageFlowActionDecorator(FirePageFlowAction firePageFlowAction) {
        this.firePageFlowAction = firePageFlowAction;
    }


    /**
     * Raises the configured action, scoped to the portlet's page flow, passing along the
     * source portlet instance and any ActionForm carried by the event.
     * @param e Event
     */
    public void handleEvent(Event e) {
        try {
            // should we fire the event
            if (!canHandleEvent()) {
                return;
            }

            /*We invalidate the cache so that if there is some javascript in the label, it will
            * evaluate
            */
            parent.invalidateCache();

            // Get the PageFlowContent and fire the action
            Content content = parent.getContent();
            // Assumes the first child of the content is a PageFlowContent. Otherwise
            // ClassCastException reaches the outer catch and is recorded on the portlet.
            PageFlowContent pageflow = (PageFlowContent) content.getChild(0);
            try {
                // The finally removes the context even if raising the action fails.
                Backable.Impl.setContextInRequest(parent);

                String contentUri = pageflow.getContentUri();
                // Keeps the directory part of the content URI, so the action resolves inside the
                // page flow's own scope. Example: "/orders/Controller.jpf" with action "save"
                // gives "/orders/save". A URI without "/" makes lastIndexOf return -1 and
                // substring throw; the outer catch records that.
                int i = contentUri.lastIndexOf("/");

                // Scoped action for Struts 1.x JPF apps within portlets
                contentUri = contentUri.substring(0, i);
                String actionURI = contentUri + "/" + firePageFlowAction.getAction();

                if (debug.ON) {
                    debug.out("raising action " + actionURI);
                }

                // raise the action with scoping
                String portletInstance = null;
                ActionForm outputForm = null;

                // Picked the event instance label that fired the event
                if (e instanceof PageFlowEventImpl) {
                    PageFlowEventImpl pageflowEvent = (PageFlowEventImpl) e;
                    portletInstance = pageflowEvent.getSourcePortletInstance();
                    outputForm = pageflowEvent.getOutputForm();
                } else if ((e instanceof GenericEventImpl) || (e instanceof CustomEventImpl)) {
                    Serializable data = (e instanceof GenericEventImpl)
                        ?((GenericEventImpl) e).getPayload()
                        :((CustomEventImpl) e).getPayload();
                    if (data instanceof ActionForm) {
                        outputForm = (ActionForm) data;
                    }
                }

                // raise, with all the parameters
                pageflow.raiseScopedAction(actionURI, portletInstance, false, false, outputForm, true);
            } finally {
                Backable.Impl.removeContextFromRequest(parent);
            }

        }
        catch (Throwable e2) {
            raiseThrowable(e2);
        }
    }

    private FirePageFlowAction firePageFlowAction;
}
