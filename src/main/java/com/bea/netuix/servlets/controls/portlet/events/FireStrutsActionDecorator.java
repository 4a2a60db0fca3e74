/*
 * Runs a configured Struts action in the parent window when an event reaches this decorator.
 * handleEvent checks canHandleEvent, clears the parent's cache, joins the window content's Struts
 * module with the action name and raises the result as a scoped action. Any Throwable goes to
 * raiseThrowable.
 */
package com.bea.netuix.servlets.controls.portlet.events;

import com.bea.netuix.events.Event;
import com.bea.netuix.servlets.controls.content.StrutsContent;
import com.bea.netuix.servlets.controls.window.Content;

public class FireStrutsActionDecorator extends FireEventDecorator {
    private FireStrutsAction fireStrutsAction;
    
    public FireStrutsActionDecorator(FireStrutsAction fireStrutsAction) {
        this.fireStrutsAction = fireStrutsAction;
    }

    public void handleEvent(Event e) {
        try {
            // Check if this decorator should handle events or not
            if(!canHandleEvent()) {
                return;
            }
            
            parent.invalidateCache();
            
            // Get the StrutsContent from the current window
            Content content = parent.getContent();
            StrutsContent strutsContent = (StrutsContent) content.getChild(0);
            
            // Perform action
            String strutsUri = strutsContent.getModule();
            // With module "/shop" and action "buy" this gives "/shop/buy". If the first child is
            // not StrutsContent, the cast above throws ClassCastException, and the catch passes it
            // to raiseThrowable.
            String fullAction = strutsUri + "/" + fireStrutsAction.getAction();
            strutsContent.raiseScopedAction(fullAction, null,
                    false, false, null, false);
        } catch (Throwable th) {
            raiseThrowable(th);
        }
    }
}
