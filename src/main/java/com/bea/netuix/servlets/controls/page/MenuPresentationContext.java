package com.bea.netuix.servlets.controls.page;

import com.bea.netuix.servlets.controls.ControlContext;
import com.bea.netuix.servlets.controls.PresentationContext;

import javax.servlet.http.HttpServletRequest;

/**
 * An instance of the MenuPresentationContext object is available within
 * any jsp that defines a navui:book tag (which surrounds all
 * navui tags). This object is the rendering (presentation time)
 * equivalent to {@link com.bea.netuix.servlets.controls.page.Menu}
 * .
 */
public class MenuPresentationContext extends PresentationContext
{
    /**
     * Request key for this context. getContextKey returns the same value.
     */
    protected static final String CLASS_NAME =
            MenuPresentationContext.class.getName();

    /** The LEFT constant. */
    public static final String LEFT = "left";

    /** The CENTER constant. */
    public static final String CENTER = "center";

    /** The RIGHT constant. */
    public static final String RIGHT = "right";

    /**
     * Constructor for the MenuPresentationContext
     *
     * @param menu the menu to render
     */
    protected MenuPresentationContext(Menu menu)
    {
        super(menu);
    }

    /**
     * Return the value of 'align' attribute of menu A kind of helper function
     *
     * @return value of 'align' attribute
     */
    public String getAlign()
    {
        // The LEFT, CENTER and RIGHT values here repeat Menu's constants and need to stay equal to
        // them.
        return ((Menu)getControl()).getAlign();
    }

    /**
     * Convenience method for getting a presentation context from a request.
     *
     * @param req the current request.
     * @return the requested presentation context, or null if none exists for
     *         the current request.
     */
    public static MenuPresentationContext
                            getMenuPresentationContext(HttpServletRequest req)
    {
        /*
         * Catch it when it's a menu's context.
         */
        MenuPresentationContext mbc =
                ControlContext.getContextFromRequest(
                        MenuPresentationContext.class, req);
        if (mbc != null)
        {
            return mbc;
        }

        /*
         * Otherwise, fall back to the menu of the book in the request.
         */
        BookPresentationContext bbc =
            BookPresentationContext.getBookPresentationContext(req);
        if (bbc != null)
        {
            // May still be null if the book has no child registered under "page:menu".
            return bbc.getMenuPresentationContext();
        }
        else
        {
            return null;
        }
    }

    /**
     * Gets the parents book presentation context.
     *
     * @return the parent book presentation context
     */
    public BookPresentationContext getBookPresentationContext()
    {
        Book book = ((Menu)getControl()).getBook();
        if (book != null)
        {
            // Returns the book's cached context, unlike Menu.getPresentationContext, which always
            // creates a new one.
            return (BookPresentationContext)book.getCachedPresentationContext();
        }
        else
        {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    protected String getContextKey()
    {
        return CLASS_NAME;
    }

}
