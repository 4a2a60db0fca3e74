package com.bea.netuix.servlets.controls.layout;

import com.bea.netuix.servlets.controls.DiscContext;

/**
 * The GridLayout provides a number of {@link Placeholder}s organized in an x-y
 * axis. The number of columns or rows (or neither) defines how a layout
 * arranges the {@link com.bea.netuix.servlets.controls.portlet.Portlet}s, {@link com.bea.netuix.servlets.controls.content.PortletInstance}s,
 * and {@link com.bea.netuix.servlets.controls.page.Book}s.
 * <p>
 * If columns is greater than zero, <em>rowMajor</em> is true.
 * Otherwise:
 * <li>If rows is greater than zero, rowMajor is false.
 * Otherwise:
 * <li>If both are equal to zero, rowMajor is true and the default number of
 * columns is used.
 */
public class GridLayout extends Layout {
    // Type of layout
    public static final String TYPE = "grid";

    /**
     * Columns and rows are kept as raw strings and parsed on every read by the presentation
     * context. Empty or unparsable text reads as 0, meaning unset.
     */
    private String columns;

    private String rows;

    @Deprecated
    public static final String KEY_COLUMNS = "columns";

    @Deprecated
    public static final String KEY_ROWS = "rows";

    private static final String TAG_NAME = "layout:gridLayout";

    /**
     * Default constructor
     */
    public GridLayout() {
        // use the jsp layout name - so that the base class can compute the jsp name.
        this(TYPE);
    }

    /**
     * Constructor sets the name of the layout type, from which the jsp
     * skeleton name for the Grid Layout is computed.
     * 
     * @param jspLayoutName the layout type and name of the jsp skeleton for the layout
     */
    protected GridLayout(String jspLayoutName) {
        // The type given here also picks the presentation context in Layout.getPresentationContext
        // and the skeleton name. A subclass passing a type other than "grid" gets a different
        // context class, and the cast in getDiscContext fails.
        super(jspLayoutName, TAG_NAME);
    }

    /**
     * Returns the number of columns from the declaration, not the deployed
     * instance. For the deployed instance, use presentationContext. Do not
     * call from jsps.
     * 
     * @return String the number of columns
     */
    public String getColumns() {
        return columns;
    }

    /**
     * Sets the number of columns in the layout, if columns is greater than
     * zero, rowMajor is true.
     */
    public void setColumns(String columns) {
        this.columns = columns;
    }

    /**
     * Returns the number of rows from the declaration, not the deployed
     * instance. For the deployed instance, use presentationContext. Do not
     * call from jsps.
     * 
     * @return String the number of rows
     */
    public String getRows() {
        return rows;
    }

    /**
     * Sets the number of rows in the layout.
     */
    public void setRows(String rows) {
        this.rows = rows;
    }

    @Override
    public DiscContext getDiscContext() {
        DiscContext discContext = super.getDiscContext();

        // GridLayout does not override getPresentationContext. This cast therefore depends on the
        // type being "grid", so that Layout builds a GridLayoutPresentationContext.
        GridLayoutPresentationContext presContext =
                (GridLayoutPresentationContext) getCachedPresentationContext();

        int cols = presContext.getColumns();
        int rows = presContext.getRows();
        // 0 means unset, so it is published as null. For example, columns "abc" parses to 0 and is
        // sent as null.
        discContext.addProperty("columns", cols != 0 ? Integer.valueOf(cols) : null);
        discContext.addProperty("rowMajor", Boolean.valueOf(presContext.isRowMajor()));
        discContext.addProperty("rows", rows != 0 ? Integer.valueOf(rows) : null);

        return discContext;
    }

}
