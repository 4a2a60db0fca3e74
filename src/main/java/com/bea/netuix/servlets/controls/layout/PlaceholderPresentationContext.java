/*
 * Exposes a Placeholder to presentation code, mostly by passing each getter through to the
 * control. Whether the placeholder is implicit is worked out from its parent rather than from a
 * stored flag. Like the layout context, it is stored in the request under its class name.
 */
package com.bea.netuix.servlets.controls.layout;

import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.controls.ControlContext;
import com.bea.netuix.servlets.controls.PresentationContext;

import javax.servlet.http.HttpServletRequest;

public class PlaceholderPresentationContext extends PresentationContext {

    protected static final String CLASS_NAME = PlaceholderPresentationContext.class.getName();

    protected PlaceholderPresentationContext(Placeholder placeholder) {
        super(placeholder);
    }

    public String getTitle() {
        return ((Placeholder) getControl()).getTitle();
    }

    public String getFlow() {
        return ((Placeholder) getControl()).getFlow();
    }

    public boolean isUsingFlow() {
        return ((Placeholder) getControl()).isUsingFlow();
    }

    public String getWidth() {
        return ((Placeholder) getControl()).getWidth();
    }

    /**
     * This returns true only when the parent is a FlowLayout marked implicit, as
     * Placeholder.getFlowLayout creates it.
     */
    public boolean isImplicitPlaceholder(){
        UIControl control = getControl().getParent();
        if (control instanceof FlowLayout){
            return ((FlowLayout) control).isImplicitFlow();
        } else {
            return false;
        }
    }

    public LayoutPresentationContext getParentLayoutPresentationContext(){
        UIControl parent = getControl().getParent();
        // This gives null when the parent is not a Layout or is missing; otherwise it returns the
        // parent's cached context.
        if ((parent!=null) && (parent instanceof Layout)){
            return (LayoutPresentationContext)((Layout)parent).getCachedPresentationContext();
        }
        return null;
    }
    
    public static PlaceholderPresentationContext getPlaceholderPresentationContext(
            HttpServletRequest request) {
        return (PlaceholderPresentationContext) ControlContext.getContextFromRequest(
                CLASS_NAME, request);
    }

    /**
     * This key must match the one getPlaceholderPresentationContext reads from the request.
     */
    protected String getContextKey() {
        return CLASS_NAME;
    }
}
