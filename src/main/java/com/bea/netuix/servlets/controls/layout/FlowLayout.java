package com.bea.netuix.servlets.controls.layout;

import com.bea.netuix.servlets.controls.DiscContext;
import com.bea.netuix.servlets.controls.PresentationContext;

/**
 * An ordered list of {@link Placeholder}s rendered as a row or column of
 * windows. In other words, a Flow Layout is used to arrange {@link
 * com.bea.netuix.servlets.controls.portlet.Portlet}s, {@link com.bea.netuix.servlets.controls.content.PortletInstance}s, and
 * {@link com.bea.netuix.servlets.controls.page.Book}s in a horizontal or vertical fashion rather than
 * an x-y axis. Available orientations are {@link #ORIENT_HORIZONTAL} and {@link
 * #ORIENT_VERTICAL}.
 */
public class FlowLayout extends Layout {
    /**
     * The string used to designate a flow should be horizontal.
     */
    public static final String ORIENT_HORIZONTAL = "horizontal";

    /**
     * The string used to designate a flow should be vertical.
     */
    public static final String ORIENT_VERTICAL = "vertical";

    /**
     * setOrientation also falls back to this value for null or unknown input.
     */
    public static final String DEFAULT_ORIENTATION = ORIENT_VERTICAL;

    /**
     * The property name read by the presentation context when its control is not a FlowLayout. The
     * context's getProperty intercepts it.
     */
    @Deprecated
    public static final String KEY_ORIENTATION = "orientation";

    private String orientation;

    /**
     * Whether this flow layout is implicit; false by default.
     */
    private boolean implicitFlow = false;

    // type of layout
    public static final String TYPE = "flow";

    private static final String TAG_NAME = "layout:flowLayout";

    /**
     * Default constructor
     */
    public FlowLayout() {
        // use the jsp layout name - so that the base class can compute the jsp name.
        super(TYPE, TAG_NAME);
        // The orientation field is never null: the setter only stores "horizontal" or "vertical".
        setOrientation(DEFAULT_ORIENTATION);
    }

    /**
     * Returns the orientation from the declaration, not the deployed instance.
     * For the deployed instance, use presentationContext.  Do not call from jsps.
     *
     * @return String the element's orientation value
     */
    public String getOrientation() {
        return orientation;
    }

    /**
     * If _orientation is null or it's value is not (case-sensitive) the string
     * value of ORIENT_VERTICAL or ORIENT_HORIZONTAL, the orientation will be
     * set to ORIENT_VERTICAL.
     */
    public void setOrientation(String _orientation) {
        // The match is case-sensitive. "Horizontal", an empty string or null all become vertical,
        // with no exception.
        if (_orientation == null) {
            _orientation = DEFAULT_ORIENTATION;
        } else if (_orientation.equals(ORIENT_HORIZONTAL) || _orientation.equals(ORIENT_VERTICAL)) {
            // Okay
        } else {
            // Neither vertical nor horizontal
            _orientation = DEFAULT_ORIENTATION;
        }
        this.orientation = _orientation;
    }

    @Override
    public PresentationContext getPresentationContext() {
        return new FlowLayoutPresentationContext(this);
    }

    @Override
    public DiscContext getDiscContext() {
        DiscContext discContext = super.getDiscContext();

        // The cast relies on the cached context having come from getPresentationContext above.
        FlowLayoutPresentationContext presContext = 
            (FlowLayoutPresentationContext)getCachedPresentationContext();
        
        discContext.addProperty("implicit", Boolean.valueOf(presContext.isImplicitFlow()));
        discContext.addProperty("orientation", presContext.getOrientation());

        return discContext;
    }

    /**
     * Returns the implicitFlow attribute. An implicit flow layout looks up
     * its enclosing placeholder through its presentation context.
     *
     * @return Whether or not this control should be considered implicit.
     */
    public boolean isImplicitFlow() {
        return implicitFlow;
    }

    /**
     * When true, the presentation context walks up the control tree to the nearest enclosing
     * Placeholder.
     */
    public void setImplicitFlow(boolean implicitFlow) {
        this.implicitFlow = implicitFlow;
    }
}
