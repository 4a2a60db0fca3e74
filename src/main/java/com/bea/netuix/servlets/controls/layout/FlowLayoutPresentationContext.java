package com.bea.netuix.servlets.controls.layout;

import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.controls.ControlContext;

import javax.servlet.http.HttpServletRequest;

/**
 * The PresentationContext class which provides properties and helper methods
 * for {@link FlowLayout}s.
 */
public class FlowLayoutPresentationContext extends LayoutPresentationContext {

    protected static final String CLASS_NAME =
            FlowLayoutPresentationContext.class.getName();

    protected FlowLayoutPresentationContext(Layout layout) {
        super(layout);
    }

    /**
     * Gets the orientation value from the configuration or request parameter.
     *
     * @return The value of the <code>orientation</code> attribute, or, if not
     *         specified in configuration or request parameter,
     *         <code>vertical</code>.
     * @see FlowLayout#getOrientation()
     */
    public String getOrientation() {
        // For a FlowLayout the declared, validated orientation wins. Other controls read the
        // orientation property, default "vertical".
        UIControl ctrl = getControl();
        if (ctrl instanceof FlowLayout) {
            return ((FlowLayout) ctrl).getOrientation();
        } else {
            return getProperty(FlowLayout.KEY_ORIENTATION, FlowLayout.DEFAULT_ORIENTATION);
        }
    }

    /**
     * Answers whether the orientation is explicitly set for horizontal.
     */
    public boolean isHorizontal() {
        // For controls that are not FlowLayouts, an orientation property holding any other value
        // makes both isHorizontal and isVertical false.
        return getOrientation().equals(FlowLayout.ORIENT_HORIZONTAL);
    }

    /**
     * Answers whether the orientation is explicitly set for vertical.
     */
    public boolean isVertical() {
        return getOrientation().equals(FlowLayout.ORIENT_VERTICAL);
    }

    /**
     * Defines whether or not this flow layout is implicit; false if the
     * control is not a {@link FlowLayout}.
     */
    public boolean isImplicitFlow() {
        UIControl ctrl = getControl();
        if (ctrl instanceof FlowLayout) {
            return ((FlowLayout)ctrl).isImplicitFlow();
        } else {
            return false;
        }
    }

    /**
     * Using the implicit flow flag, find the nearest enclosing placeholder of
     * this control. Returns null if the flow is not implicit or no placeholder
     * encloses it.
     */
    public PlaceholderPresentationContext getParentPlaceholderPresentationContext() {
        UIControl ctrl = null;
        // Only implicit flows search. The walk starts at the parent, so this control itself is
        // never matched. It stops at the first Placeholder or at the root.
        if (isImplicitFlow()) {
            ctrl = getControl().getParent();
            while (ctrl != null && !(ctrl instanceof Placeholder)) {
                ctrl = ctrl.getParent();
            }
        }

        // ctrl is null when the flow is not implicit or no Placeholder was found. instanceof is
        // false for null, so this falls through to return null.
        if (ctrl instanceof Placeholder) {
            return (PlaceholderPresentationContext) 
                ((Placeholder)ctrl).getCachedPresentationContext();
        }

        return null;
    }

    /**
     * Utility method to locate the PresentationContext by searching the
     * specified JSP Request scope.
     */
    public static FlowLayoutPresentationContext getFlowLayoutPresentationContext(
            HttpServletRequest request) {
        return (FlowLayoutPresentationContext) ControlContext.getContextFromRequest(CLASS_NAME,
                request);
    }

    @Override
    protected String getContextKey() {
        return CLASS_NAME;
    }

    @Override
    public String getProperty(String name) {
        assert (name != null);

        // The orientation property answers with the resolved orientation, so it agrees with
        // getOrientation.
        if (FlowLayout.KEY_ORIENTATION.equals(name)) {
            return getOrientation();
        } else {
            return getParsedProperties().getProperty(name);
        }
    }

}
