package com.bea.netuix.servlets.controls.page;

import com.bea.netuix.servlets.controls.ControlContext;
import com.bea.netuix.servlets.controls.portlet.IPortlet;
import com.bea.netuix.servlets.controls.portlet.Portlet;
import com.bea.netuix.servlets.controls.portlet.PortletPresentationContext;
import com.bea.p13n.util.debug.Debug;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * An instance of the BookPresentationContext object is available within any jsp
 * that defines a navui:book tag (which surrounds all navui tags). The object
 * {@link com.bea.netuix.servlets.controls.page.Book} renders this
 * class.
 */
public class BookPresentationContext extends PagePresentationContext
{
    private final static Debug DEBUG = Debug.getInstance(BookPresentationContext.class);


    /**
     * Key under which this context is stored in and read from the request. getContextKey and
     * getBookPresentationContext both use it, so the two always agree.
     */
    protected static final String CLASS_NAME =
            BookPresentationContext.class.getName();

    /**
     * Creates the book presentation context.
     *
     * @param book
     *            the book being rendered
     */
    protected BookPresentationContext(Book book)
    {
        // The constructor only accepts a Book, which is why the methods below can cast
        // getControl() to Book.
        super(book);
    }

    /**
     * Will return the book's definition label
     *
     * @return the book definition label
     */
    public String getLabel()
    {
        return getDefinitionLabel();
    }

    /**
     * Returns this book's default page Label, if set.
     *
     * @return this book's default page Label
     */
    public String getDefaultPage()
    {
        return ((Book)getControl()).getDefaultPage();
    }

    /**
     * Deprecated in favor of {@link #getActivePage()}
     */
    @Deprecated
    public String getCurrentPage()
    {
        return getActivePage();
    }

    /**
     * This will return the active page label
     *
     * @return the active page label
     */
    public String getActivePage()
    {
        // Null when the book has no active page. getActivePage then returns null rather than a
        // label.
        IPage page = ((Book)getControl()).getActivePage();
        if (page != null)
        {
            return page.getLabel();
        }
        else
        {
            return null;
        }
    }

    /**
     * This will return the menu presentation context for the current book.
     *
     * @return the menu presentation context
     */
    public MenuPresentationContext getMenuPresentationContext()
    {
        // Looks the menu up by the tag name Menu registers by default ("page:menu"). A menu built
        // with a different tag name is not found here.
        return (MenuPresentationContext)getFirstChild(
                "page:menu");
    }

    /**
     * This will return a collection of PagePresentationContexts
     *
     * @return ArrayList of PagePresentationContexts
     * @deprecated Use getEntitledPagePresentationContexts instead
     */
    @Deprecated
    public ArrayList getPagePresentationContexts()
    {
        Book book = (Book)getControl();
        return book.getPagePresentationContexts();
    }

    /**
     * Returns a List of ImmutableObjects (PagePresentationContext)
     * of pages to which current user is entitled.
     *
     * @return list of pages to which current user is entitled
     */
    public List getEntitledPagePresentationContexts()
    {
        return ((Book)getControl()).getEntitledPagePresentationContexts();
    }

    /**
     * This will return the total number of pages in this book
     *
     * @return the number pages
     */
    public int getPageCount()
    {
        return ((Book)getControl()).getPageCount();
    }

    /**
     * This returns true if the book is on the desktop, i.e. it has no parent
     * page presentation context.
     *
     * @return true if book is on the desktop (contained by desktop)
     */
    public boolean isDesktopBook()
    {
        // Decided by the absence of a parent page presentation context, not by asking the Book
        // control as isContained does.
        return (getParentPagePresentationContext() == null);
    }

    /**
     * This returns true if this book is contained by another book
     *
     * @return true if this book is contained by another book
     */
    public boolean isContained()
    {
        return ((Book)getControl()).isContained();
    }

    /**
     * This returns true if the book was rendered as a like page
     *
     * @return true if the book was rendered as a like page.
     */
    public boolean isLikePage()
    {
        return ((Book)getControl()).isLikePage();
    }

    /**
     * This is a convenience method that will only return the
     * {@link PagePresentationContext} specified by the passed in instanceId.
     * If the page could not be found, this method returns null.
     *
     * @param instanceId
     *            unique id associated with actual page instance
     * @return the page persentation context
     */
    public PagePresentationContext getPagePresentationContext(String instanceId)
    {
        // Each debug message is built only when DEBUG.ON is set, so no string concatenation
        // happens otherwise.
        if (DEBUG.ON)
        {
            DEBUG.out("Looking for PagePresentationContext for page with instanceId = " + instanceId);
        }
        Book ctrl = (Book)this.getControl();
        PagePresentationContext pagePresCntx = null;
        // Only this lookup checks for a missing Book control. The other methods cast and
        // dereference getControl() directly.
        if (ctrl != null)
        {
            IPage page = ctrl.getPageByInstanceId(instanceId);

            if (page != null)
            {
                // Hands back the page's cached presentation context instead of creating a new one.
                pagePresCntx =(PagePresentationContext)page.getCachedPresentationContext();
            }
            else
            {
                if (DEBUG.ON)
                {
                    DEBUG.out("The Page control was not found");
                }
            }
        }
        else
        {
            if (DEBUG.ON)
            {
                DEBUG.out("The Book control was not found");
            }
        }
        if (DEBUG.ON)
        {
            DEBUG.out("Returning PagePresentationContext " + pagePresCntx);
        }

        return pagePresCntx;
    }

    /**
     * This is a convenience method that will only return the
     * {@link PagePresentationContext} specified by the passed in uniqueId.
     * If the page could not be found, this method returns null. This method is
     * similar to getPagePresentationContext(String instanceId) but will find
     * the page by unique id instead of instance id.
     *
     * @param uniqueId
     *            unique id associated with this page entity
     * @return the page persentation context
     * @deprecated Use {@link #getPagePresentationContextByUniqueId(String)}
     *             instead
     */
    @Deprecated
    public PagePresentationContext getPagePresentationContextByUnqiueId(
            String uniqueId)
    {
        // Deprecated spelling that delegates unchanged to getPagePresentationContextByUniqueId.
        return getPagePresentationContextByUniqueId(uniqueId);
    }

    /**
     * This is a convenience method that will only return the
     * {@link PagePresentationContext} specified by the passed in uniqueId.
     * If the page could not be found, this method returns null. This method is
     * similar to getPagePresentationContext(String instanceId) but will find
     * the page by unique id instead of instance id.
     *
     * @param uniqueId
     *            unique id associated with this page entity
     * @return the page persentation context
     */
    public PagePresentationContext getPagePresentationContextByUniqueId(
            String uniqueId)
    {
        // getPageByUnqiueId is the IBook method name exactly as spelled there.
        IPage page = ((Book)getControl()).getPageByUnqiueId(uniqueId);

        PagePresentationContext pagePresCntx = null;

        // A uniqueId with no matching page returns null and never throws.
        if (page != null)
        {
            pagePresCntx = (PagePresentationContext)page.getCachedPresentationContext();
        }
        else
        {
            if (debug.ON)
            {
                debug.out("Page control not found for uniqueId " + uniqueId);
            }
        }
        return pagePresCntx;
    }

    /**
     * Returns a BookPresentationContext either for its own definition label or
     * any sub-book definition label. If the book could not be found, this
     * method returns null.
     *
     * @param definitionLabel
     *            the book to find
     * @return the book presentation context if found, null otherwise
     */
    public BookPresentationContext
                getBookPresentationContextRecursive(String definitionLabel)
    {
        IBook book = ((Book)getControl()).getBookRecursive(definitionLabel);
        if (book != null)
        {
            // The cast assumes any IBook found caches a BookPresentationContext.
            return (BookPresentationContext)book.getCachedPresentationContext();
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns a PagePresentationContext for any page definition label. If the
     * page could not be found, this method returns null.
     *
     * @param definitionLabel
     *            the page to find
     * @return the page presentation context if found, null otherwise
     */
    public PagePresentationContext
                            getPagePresentationContextRecursive(String definitionLabel)
    {
        IPage page = ((Book)getControl()).getPageRecursive(definitionLabel);
        if (page != null)
        {
            return (PagePresentationContext)page.getCachedPresentationContext();
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns a PortletPresentationContext for any instance label. If the
     * portlet could not be found, this method returns null.
     *
     * @param instanceLabel
     *            the portlet to find
     * @return the portlet presentation context if founds null otherwise
     */
    public PortletPresentationContext
                    getPortletPresentationContextRecursive(String instanceLabel)
    {
        IPortlet portlet =
                ((Book)getControl()).getPortletRecursive(instanceLabel);
        if (portlet != null)
        {
            return (PortletPresentationContext)portlet
                                                 .getCachedPresentationContext();
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns a group of PortletPresentationContexts for any definition label.
     *
     * @param definitionLabel
     *            the portlet definition label to find
     * @return an array of portlet presentation contexts, empty if none are found
     */
    public PortletPresentationContext[]
        getPortletsPresentationContextRecursive(String definitionLabel)
    {
        List portlets =
             ((Book)getControl()).getPortletsRecursive(definitionLabel);
        // A null list gives an empty array, so callers never receive null and can always iterate.
        if (portlets != null)
        {
            PortletPresentationContext[] portletPresentationContexts =
                    new PortletPresentationContext[portlets.size()];
            for (int i = 0; i < portlets.size(); i++)
            {
                // Each element is cast to the concrete Portlet. An IPortlet of any other class
                // throws ClassCastException.
                portletPresentationContexts[i] =
                        (PortletPresentationContext)((Portlet)portlets.get(i))
                            .getCachedPresentationContext();
            }
            return portletPresentationContexts;
        }
        else
        {
            return new PortletPresentationContext[0];
        }
    }

    /**
     * {@inheritDoc}
     */
    protected String getContextKey()
    {
        // Must equal the key used in getBookPresentationContext, or the request lookup misses.
        return BookPresentationContext.CLASS_NAME;
    }

    /**
     * Convenience method for getting a book presentation context from a request.
     * @param request
     *            HttpServetRequest to lookup the context from.
     * @return the book presentation context or null if there is none.
     */
    public static BookPresentationContext getBookPresentationContext(
            HttpServletRequest request)
    {
        // Returns null when no book context was stored in this request.
        return (BookPresentationContext)ControlContext.getContextFromRequest(
                CLASS_NAME, request);
    }
}
