package com.bea.netuix.servlets.controls.layout;

import com.bea.netuix.servlets.controls.DiscContext;
import com.bea.netuix.servlets.controls.PresentationContext;

/**
 * The BorderLayout provides North, South, East, West, and Center {@link
 * Placeholder}s that are laid out as if there was an invisible table surrounding
 * the entire layout. Placeholders are assigned to positions either by their
 * order or by their title. When laid out by order, a Border Layout will ignore
 * every Placeholder except the first five, which line up with the north, west,
 * center, east, and south positions.
 */
public class BorderLayout extends Layout {
    /**
     * The string constant used for the alignment of a Placeholder that is
     * positioned in the northern most position. Value is <code>north</code>.
     *
     * @see #setLayoutStrategy(String)
     */
    public static final String NORTH = "north";

    /**
     * The string constant used for the alignment of a Placeholder that is
     * positioned in the western most position. Value is <code>west</code>.
     *
     * @see #setLayoutStrategy(String)
     */
    public static final String WEST = "west";

    /**
     * The string constant used for the alignment of a Placeholder that is
     * positioned in the center position. Value is <code>center</code>.
     *
     * @see #setLayoutStrategy(String)
     */
    public static final String CENTER = "center";

    /**
     * The string constant used for the alignment of a Placeholder that is
     * positioned in the eastern most position. Value is <code>east</code>.
     *
     * @see #setLayoutStrategy(String)
     */
    public static final String EAST = "east";

    /**
     * The string constant used for the alignment of a Placeholder that is
     * positioned in the southern most position. Value is <code>south</code>.
     *
     * @see #setLayoutStrategy(String)
     */
    public static final String SOUTH = "south";

    /**
     * The string constant used for a strategy where each of the child
     * Placeholders are positioned in the following manner:
     * <ol>
     * <li>The 'north' position is the first [<code>order="0"]</code> </li>
     * <li>The 'west' position is the second [<code>order="1"]</code></li>
     * <li>The 'center' position is the third [<code>order="2"]</code></li>
     * <li>The 'east' position is the fourth [<code>order="3"]</code></li>
     * <li>The 'south' position is the fifth [<code>order="4"]</code></li>
     * </ol>
     * Value is <code>order</code> and is the default layout strategy.
     *
     * @see #setLayoutStrategy(String)
     */
    public static final String LAYOUT_BY_ORDER = "order";

    /**
     * The string constant used for a strategy where each of the child
     * Placeholders are positioned according to their <code>title</code> value,
     * as defined by {@link #NORTH}, {@link #WEST}, {@link #CENTER}, {@link #EAST}, or
     * {@link #SOUTH}. This string matching is case-sensitive. For example, a
     * Placeholder with the title <i>North</i> will not be positioned in the
     * 'north' position. If no Placeholder has a title of <i>west</i>, then
     * nothing will be positioned in the 'west' position.
     * Value is <code>title</code>.
     *
     * @see #setLayoutStrategy(String)
     */
    public static final String LAYOUT_BY_TITLE = "title";

    // type of layout
    public static final String TYPE = "border";

    /**
     * The default for a new BorderLayout. setLayoutStrategy does not use this constant as its
     * fallback; null or unknown values always become LAYOUT_BY_ORDER. Changing this therefore
     * changes only the constructor's starting value.
     */
    public static final String DEFAULT_LAYOUT_STRATEGY = LAYOUT_BY_ORDER;

    /**
     * The property name read by the presentation context when its control is not a BorderLayout.
     * The context's getProperty intercepts it so that it answers with the resolved strategy.
     */
    @Deprecated
    public static final String KEY_LAYOUT_STRATEGY = "layout-strategy";

    private String strategy;

    private static final String TAG_NAME = "layout:borderLayout";

    /**
     * Default constructor
     */
    public BorderLayout() {
        // use the jsp layout name - so that the base class can compute the jsp name.
        super(TYPE, TAG_NAME);
        // The strategy field is never null: it starts as a valid value and the setter only stores
        // "order" or "title".
        setLayoutStrategy(DEFAULT_LAYOUT_STRATEGY);
    }

    /**
     * Returns the strategy from the declaration, not the deployed instance.
     * For the deployed instance, use presentationContext.  Do not call from jsps.
     *
     * @return String the element's strategy value
     */
    public String getLayoutStrategy() {
        return strategy;
    }

    /**
     * If layoutStrategy is null or it's value is not (case-sensitive) the
     * string value of LAYOUT_BY_ORDER or LAYOUT_BY_TITLE, the layout strategy
     * will be set to LAYOUT_BY_ORDER.
     */
    public void setLayoutStrategy(String layoutStrategy) {
        // The match is case-sensitive. "Title", "TITLE", an empty string or null are all stored as
        // "order". No exception is thrown for bad input.
        if (layoutStrategy == null) {
            layoutStrategy = LAYOUT_BY_ORDER;
        } else if (layoutStrategy.equals(LAYOUT_BY_ORDER) || layoutStrategy.equals(LAYOUT_BY_TITLE)) {
            // Okay
        } else {
            // Neither order nor title
            layoutStrategy = LAYOUT_BY_ORDER;
        }
        this.strategy = layoutStrategy;
    }

    @Override
    public PresentationContext getPresentationContext() {
        // Each call builds a fresh context. The placeholder positions are scanned and kept per
        // context, not on this control.
        return new BorderLayoutPresentationContext(this);
    }

    @Override
    public DiscContext getDiscContext() {
        DiscContext discContext = super.getDiscContext();

        // The cast relies on the cached context having come from getPresentationContext above.
        BorderLayoutPresentationContext presContext =
                (BorderLayoutPresentationContext) getCachedPresentationContext();

        // The count follows which placeholders got a position. For example, north, center and
        // south give 1, and west plus east give 2.
        discContext.addProperty("columns", Integer.valueOf(presContext.getColumns()));
        discContext.addProperty("strategy", presContext.getLayoutStrategy());

        return discContext;
    }
}
