package com.bea.netuix.servlets.controls.layout;

import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.controls.ControlContext;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * The PresentationContext class which provides properties and helper methods
 * for {@link BorderLayout}s.
 */
public class BorderLayoutPresentationContext extends LayoutPresentationContext  {

    protected static final String CLASS_NAME =
            BorderLayoutPresentationContext.class.getName();

    /**
     * Positions are computed once, on the first accessor call. Later changes to the children or
     * the strategy are not seen by this context.
     */
    private boolean mScanned;
    private PlaceholderPresentationContext mNorth;
    private PlaceholderPresentationContext mWest;
    private PlaceholderPresentationContext mCenter;
    private PlaceholderPresentationContext mEast;
    private PlaceholderPresentationContext mSouth;

    protected BorderLayoutPresentationContext(Layout layout) {
        super(layout);
    }

    /**
     * Gets the layout-strategy value from the configuration or request
     * parameter.
     *
     * @return The value of the <code>layout-strategy</code> attribute, or, if
     *         not specified or request parameter, <code>order</code> (the
     *         default strategy).
     * @see BorderLayout#getLayoutStrategy()
     */
    public String getLayoutStrategy() {
        // For a BorderLayout the declared, already validated strategy wins. Other controls read
        // the layout-strategy property, default "order". That value is not validated here; scan
        // treats anything but "title" as order.
        UIControl ctrl = getControl();
        if (ctrl instanceof BorderLayout) {
            return ((BorderLayout) ctrl).getLayoutStrategy();
        } else {
            return getProperty(BorderLayout.KEY_LAYOUT_STRATEGY, BorderLayout.DEFAULT_LAYOUT_STRATEGY);
        }
    }

    /**
     * Northern most placeholder.
     *
     * @see #getNorth()
     */
    public PlaceholderPresentationContext north() {
        return getNorth();
    }

    /**
     * Gets the northern most placeholder.
     */
    public PlaceholderPresentationContext getNorth() {
        scan();
        return mNorth;
    }

    /**
     * Western most placeholder.
     *
     * @see #getWest()
     */
    public PlaceholderPresentationContext west() {
        return getWest();
    }

    /**
     * Gets the western most placeholder.
     */
    public PlaceholderPresentationContext getWest() {
        scan();
        return mWest;
    }

    /**
     * Center placeholder.
     *
     * @see #getCenter()
     */
    public PlaceholderPresentationContext center() {
        return getCenter();
    }

    /**
     * Gets the center placeholder.
     */
    public PlaceholderPresentationContext getCenter() {
        scan();
        return mCenter;
    }

    /**
     * Eastern most placeholder.
     *
     * @see #getEast()
     */
    public PlaceholderPresentationContext east() {
        return getEast();
    }

    /**
     * Gets the eastern most placeholder.
     */
    public PlaceholderPresentationContext getEast() {
        scan();
        return mEast;
    }

    /**
     * Southern most placeholder.
     *
     * @see #getSouth()
     */
    public PlaceholderPresentationContext south() {
        return getSouth();
    }

    /**
     * Gets the southern most placeholder.
     */
    public PlaceholderPresentationContext getSouth() {
        scan();
        return mSouth;
    }

    /**
     * Number of columns.  Returns how many of the west, center and east
     * placeholders are not null, or, if all of those are null, 1 if north or
     * south is not null and 0 otherwise.
     *
     * @see #getColumns()
     */
    public int columns() {
        return getColumns();
    }

    /**
     * Gets the number of columns.  Returns how many of the west, center and
     * east placeholders are not null, or, if all of those are null, 1 if north
     * or south is not null and 0 otherwise.
     */
    public int getColumns() {
        // Examples: west and east only gives 2. North only gives 1. All five gives 3. None gives
        // 0.
        scan();
        int columns = 0;

        columns += mWest != null ? 1 : 0;
        columns += mCenter != null ? 1 : 0;
        columns += mEast != null ? 1 : 0;

        // North and south span the full width, so they add a single column only when no middle-row
        // placeholder exists.
        if (columns == 0) {
            columns += (mNorth != null || mSouth != null ? 1 : 0);
        }

        return columns;
    }

    private void scan() {
        if (!mScanned) {
            String layoutStrategy = getLayoutStrategy();
            // Null or any value other than exactly "title" falls through to order.
            if (layoutStrategy != null && layoutStrategy.equals(BorderLayout.LAYOUT_BY_TITLE)) {
                layoutByTitle();
            } else {
                layoutByOrder();
            }
            mScanned = true;
        }
    }

    private void layoutByOrder() {
        // na counts placeholders in child order. 0 to 4 map to north, west, center, east and
        // south. With seven placeholders, the sixth and seventh are hidden. With three, east and
        // south stay null.
        int na = 0;
        Iterator it = getChildren("layout:placeholder").iterator();
        while (it.hasNext()) {
            PlaceholderPresentationContext mCtx =
                    (PlaceholderPresentationContext) it.next();

            // Only care about Nth, Wst, Ctr, Est, Sth 
            switch (na) {
                case 0: // Nth
                    mNorth = mCtx;
                    break;
                case 1: // Wst
                    mWest = mCtx;
                    break;
                case 2: // Ctr
                    mCenter = mCtx;
                    break;
                case 3: // Est
                    mEast = mCtx;
                    break;
                case 4: // Sth
                    mSouth = mCtx;
                    break;
                // Only placeholders past the fifth are hidden. The first five keep their
                // visibility as is.
                default:
                    // Ignore all others, but make it invisible.
                    mCtx.setVisible(false);
                    break;
            }

            ++na;
        }
    }

    /**
     * Titles must match the constants exactly, case included. A null or unmatched title hides the
     * placeholder. With duplicate titles the last one takes the slot, and the earlier one is
     * neither positioned nor hidden.
     */
    private void layoutByTitle() {
        Iterator it = getChildren("layout:placeholder").iterator();
        while (it.hasNext()) {
            PlaceholderPresentationContext mCtx =
                    (PlaceholderPresentationContext) it.next();

            String title = mCtx.getTitle();

            if (title == null) {
                mCtx.setVisible(false);
            } else {
                if (title.equals(BorderLayout.NORTH)) {
                    mNorth = mCtx;
                } else if (title.equals(BorderLayout.WEST)) {
                    mWest = mCtx;
                } else if (title.equals(BorderLayout.CENTER)) {
                    mCenter = mCtx;
                } else if (title.equals(BorderLayout.EAST)) {
                    mEast = mCtx;
                } else if (title.equals(BorderLayout.SOUTH)) {
                    mSouth = mCtx;
                } else {
                    mCtx.setVisible(false);
                }
            }
        }
    }

    /**
     * Utility method to locate the PresentationContext by searching the
     * specified JSP Request scope.
     */
    public static BorderLayoutPresentationContext getBorderLayoutPresentationContext(
            HttpServletRequest request) {
        // The lookup uses CLASS_NAME, the same key returned by getContextKey, so a context stored
        // under that key is found here.
        return (BorderLayoutPresentationContext) ControlContext
                .getContextFromRequest(CLASS_NAME, request);
    }

    @Override
    protected String getContextKey() {
        return CLASS_NAME;
    }

    @Override
    public String getProperty(String name) {
        // The assert runs only with assertions enabled. The constant-first equals below does not
        // itself throw on null.
        assert (name != null);

        // The layout-strategy property answers with the resolved strategy, so it agrees with
        // getLayoutStrategy for BorderLayout controls.
        if (BorderLayout.KEY_LAYOUT_STRATEGY.equals(name)) {
            return getLayoutStrategy();
        } else {
            return getParsedProperties().getProperty(name);
        }
    }

}
