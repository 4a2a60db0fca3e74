package com.bea.netuix.servlets.controls.page;

import com.bea.netuix.servlets.controls.BackingContext;
import com.bea.netuix.servlets.controls.ControlContext;

import javax.servlet.http.HttpServletRequest;

/**
 * Provides access to a menu's state and properties. BackingContext
 * classes are the preferred way for application code to read/write the state
 * of NetUI controls.
 * <p>
 * Application developers can access this backing context using <code>getMenuBackingContext()</code>
 * method. The presentation context can be obtained using the corresponding MenuPresentationContext.
 *
 * @see com.bea.netuix.servlets.controls.PresentationContext
 * @see com.bea.netuix.servlets.controls.BackingContext
 */
public class MenuBackingContext extends BackingContext
{
    
    public MenuBackingContext(Menu menu)
    {
        super(menu);
    }

    /**
     * Returns the menu backing context from the request if it is available (i.e. not null).
     * Otherwise, it will attempt to get the menu backing context from a book backing context
     * from the request.
     * @param request The HttpServletRequest.
     * @return The menu backing context or null if it is not available.
     * @see #getBookBackingContext()
     */
    public static MenuBackingContext getMenuBackingContext(HttpServletRequest request)
    {
        // A menu context stored directly in the request takes precedence over the book's menu.
        MenuBackingContext mbc = ControlContext.getContextFromRequest(MenuBackingContext.class,
                             request);

        if (mbc != null)
        {
            return mbc;
        }
        
        // Falls back to the menu of the book context in the request. Null only when neither
        // context is present.
        BookBackingContext bbc =
                       BookBackingContext.getBookBackingContext(request);
        if (bbc != null)
        {
           return bbc.getMenuBackingContext();
        }
        
        return null;
    }    
    
    /**
     * Returns the parents book backing context.
     *
     * @return the parent book backing context
     */
    public BookBackingContext getBookBackingContext()
    {
        // Null when the menu has no Book ancestor.
        Book book = ((Menu)getControl()).getBook();
        if (book == null)
        {
            return null;
        }
        else
        {
            // A null request is passed, since none is available in this method.
            return (BookBackingContext)book.getBackingContext(null);
        }
    }

    /**
     * Returns the alignment for the menu items.
     *
     * @return LEFT, CENTER, or RIGHT
     */
    public String getAlign()
    {
        return ((Menu)getControl()).getAlign();
    }

    /**
     * Sets the alignment for the menu items.
     *
     * @param align align parameters to set
     */
    public void setAlign(String align)
    {
        ((Menu)getControl()).setAlign(align);
    }

    /**
     * Returns the markup name used by this menu.
     */
    public String getMarkupName()
    {
        return ((Menu)getControl()).getMarkupName();
    }

    /**
     * Returns the markup type used by this menu.
     *
     * @return the markup type for this component.
     */
    public String getMarkupType()
    {
        return ((Menu)getControl()).getMarkupType();
    }

    /**
     * Returns the title for the Menu.
     *
     * @return title for Menu
     */
    public String getTitle()
    {
        return ((Menu)getControl()).getTitle();
    }

    /**
     * Returns the description for the menu.
     *
     * @return the description
     */
    public String getDescription()
    {
        return ((Menu)getControl()).getDescription();
    }
}
