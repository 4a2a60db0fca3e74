package com.bea.netuix.servlets.controls.layout;

import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.controls.ControlContext;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * The PresentationContext class which provides properties and helper methods
 * for {@link GridLayout}s.
 */
public class GridLayoutPresentationContext extends LayoutPresentationContext {

    /**
     * Used only when both columns and rows resolve to 0 or less.
     */
    public static final int DEFAULT_GRID_COLUMNS = 3;

    protected static final String CLASS_NAME =
            GridLayoutPresentationContext.class.getName();

    protected GridLayoutPresentationContext(Layout layout) {
        super(layout);
    }

    /**
     * Gets the number of columns from a Grid Layout. This should either be
     * declared in the XML declaration for the Grid Layout or with a request
     * parameter.
     */
    public int getColumns() {
        int value = 0;
        UIControl ctrl = getControl();
        if (ctrl instanceof GridLayout) {
            String str = ((GridLayout) ctrl).getColumns();
            // Null, empty or unparsable text leaves 0. Negative numbers parse and are then treated
            // like 0 by isRowMajor and getPlaceholderGrid.
            if (str != null && str.length() != 0) {
                try {
                    value = Integer.parseInt(str);
                } catch (NumberFormatException nfe) {
                    // Parsing problem with desired columns, revert to default
                }
            }
        } else {
            // Controls that are not GridLayouts read the columns property, default 0.
            value = getPropertyAsInt(GridLayout.KEY_COLUMNS, 0);
        }
        return value;
    }

    /**
     * Gets the number of rows from a Grid Layout definition. This should
     * either be declared in the XML declaration for the Grid Layout or with a
     * request parameter.
     */
    public int getRows() {
        int value = 0;
        UIControl ctrl = getControl();
        if (ctrl instanceof GridLayout) {
            String str = ((GridLayout) ctrl).getRows();
            if (str != null && str.length() != 0) {
                try {
                    value = Integer.parseInt(str);
                } catch (NumberFormatException nfe) {
                    // Parsing problem with desired rows, revert to default
                }
            }
        } else {
            value = getPropertyAsInt(GridLayout.KEY_ROWS, 0);
        }
        return value;
    }

    /**
     * Defines whether or not we are laying out from a row-major point. <p>
     * If columns is greater than zero, rowMajor is true.
     * Otherwise:
     * <li>If rows is greater than zero, rowMajor is false.
     * Otherwise:
     * <li>If both are equal to zero, rowMajor is true.
     */
    public boolean isRowMajor() {
        int cols = getColumns();
        boolean rowMajor = true;

        // Columns take precedence. Rows matter only when columns are 0 or negative.
        if (cols <= 0) {
            int rows = getRows();
            if (rows > 0) {
                // rows, not cols defined, switch to col major
                rowMajor = false;
            }
        }

        return rowMajor;
    }

    /**
     * Construct a two-dimensional array (grid) of placeholder presentation
     * contexts according to the grid columns (or rows). The first index is
     * the row and the second the column; cells past the last placeholder are
     * null. If neither columns nor rows are set, {@link #DEFAULT_GRID_COLUMNS}
     * columns are used.
     * 
     * @return The two-dimensional array
     */
    public PlaceholderPresentationContext[][] getPlaceholderGrid() {
        int cells = getColumns();
        boolean doColumns = true;
        // Columns > 0 gives a row-major fill. Otherwise rows > 0 gives a column-major fill.
        // Otherwise 3 columns are used, row-major.
        if (cells <= 0) {
            cells = getRows();
            if (cells <= 0) {
                cells = DEFAULT_GRID_COLUMNS;
            } else {
                doColumns = false;
            }
        }

        // This initial null is replaced on every path, so the method never returns null.
        PlaceholderPresentationContext[][] grid =
                (PlaceholderPresentationContext[][]) null;

        List placeholders = getChildren("layout:placeholder");
        // No placeholders gives a 0x0 array.
        if (placeholders != null && placeholders.size() > 0) {
            int size = placeholders.size();
            int pos = 0;
            if (doColumns) {
                // Ceiling division. For example, 7 placeholders in 3 columns give 3 rows, and the
                // last row holds one placeholder followed by two nulls.
                int numRows = size / cells + ((size % cells > 0) ? 1 : 0);
                grid = new PlaceholderPresentationContext[numRows][cells];
                for (int i = 0; i < numRows; ++i) {
                    for (int j = 0; j < cells; ++j) {
                        if (pos < size) {
                            grid[i][j] =
                                    (PlaceholderPresentationContext) placeholders.get(pos);
                            ++pos;
                        }
                    }
                }
            } else {
                int numRows = cells;
                // Rows are fixed and columns are derived. For example, 7 placeholders in 2 rows
                // give 4 columns, filled top to bottom, so grid[1][3] stays null.
                int numCols = size / numRows + ((size % numRows > 0) ? 1 : 0);
                grid = new PlaceholderPresentationContext[numRows][numCols];
                for (int j = 0; j < numCols; ++j) {
                    for (int i = 0; i < numRows; ++i) {
                        if (pos < size) {
                            grid[i][j] =
                                    (PlaceholderPresentationContext) placeholders.get(pos);
                            ++pos;
                        }
                    }
                }
            }
        } else {
            grid = new PlaceholderPresentationContext[0][0];

        }
        return grid;
    }

    /**
     * Utility method to locate the PresentationContext by searching the
     * specified JSP Request scope.
     */
    public static GridLayoutPresentationContext getGridLayoutPresentationContext(
            HttpServletRequest request) {
        return (GridLayoutPresentationContext) ControlContext.getContextFromRequest(CLASS_NAME,
                request);
    }

    @Override
    protected String getContextKey() {
        return CLASS_NAME;
    }

    @Override
    public String getProperty(String name) {
        assert (name != null);

        if (GridLayout.KEY_COLUMNS.equals(name)) {
            // The parsed number is turned back into text, so unset or unparsable values come back
            // as "0", not null.
            return getColumns() + "";
        } else if (GridLayout.KEY_ROWS.equals(name)) {
            return getRows() + "";
        } else {
            return getParsedProperties().getProperty(name);
        }
    }

}
