package com.bea.netuix.servlets.controls.page;

/**
 * <code>SingleLevelMenu</code> is a default implementation of the menu
 * abstract class to display a single level menu.
 * 
 * @see Menu
 */
public class SingleLevelMenu extends Menu {

    /**
     * The Default Skeleton URL for single level menus.
     */
    private static final String DEFAULT_SKELETON_URL = "singlelevelmenu.jsp";

    /**
     * Creates a  menu skeleton control.
     */
    public SingleLevelMenu() {
        // The skeleton JSP name is handed to Menu as this menu's skeleton URL.
        super(SingleLevelMenu.DEFAULT_SKELETON_URL);
    }
}
