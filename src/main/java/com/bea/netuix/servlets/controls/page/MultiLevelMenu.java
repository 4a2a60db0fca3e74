package com.bea.netuix.servlets.controls.page;

/**
 * This class represents a multi-level menu in the navui/book tag.
 * In the desktop, a menu is not only to use it to display Page Names in a book,
 * menu can also control things like layout and/or theme,
 * although it is the responsibility of the markup to make use of that information when rendering.
 */
public class MultiLevelMenu extends Menu
{
    /**
     * Passed to Menu's one-argument constructor, so the tag name stays "page:menu".
     */
    private static final String DEFAULT_SKELETON_URL = "multilevelmenu.jsp";

    /**
     * Holds the number of levels for multi-level menu
     */
    private int mLevels;

    /**
     * Default constructor
     */
    public MultiLevelMenu()
    {
        super(DEFAULT_SKELETON_URL);
    }

    /**
     * Return the value of 'levels' attribute of menu
     * A kind of helper function
     * @return value of 'levels' attribute
     */
    public int getLevels()
    {
       // Zero until setLevels is called.
       return mLevels;
    }

    /**
     * Sets the number of levels for multi-level menu
     */
    public void setLevels(int levels)
    {
        // Checked only when assertions are enabled. Otherwise zero or negative values are stored
        // as given.
        assert (levels>0);
        this.mLevels = levels;
    }
}
