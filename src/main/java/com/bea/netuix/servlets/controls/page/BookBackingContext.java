package com.bea.netuix.servlets.controls.page;

import com.bea.netuix.servlets.controls.BackingContext;
import com.bea.netuix.servlets.controls.ControlContext;
import com.bea.netuix.servlets.controls.portlet.IPortlet;
import com.bea.netuix.servlets.controls.portlet.backing.PortletBackingContext;
import com.bea.netuix.servlets.controls.window.IWindow;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * A <code>BackingContext</code> for a book. <br> <br> <code>BookBackingContext</code>
 * s are only valid for the request they are instantiated on and should not
 * be cached.
 *
 * @see Book
 *
 * @see com.bea.netuix.servlets.controls.DefaultBackable
 *
 */

public class BookBackingContext extends PageBackingContext {
    /**
     * This key is used to look up the book's context in the request.
     */
    protected static final String CLASS_NAME = BookBackingContext.class.getName();

    /**
     * Creates a backing context for the given book.
     *
     * @param book   the book reference
     */
    public BookBackingContext(IBook book) {
        super(book);
    }

    /**
     * Backing contexts are bound to one request. Every lookup below passes the inherited request
     * field to the pages it resolves.
     */
    public BookBackingContext(IBook book,HttpServletRequest request) {
         super(book,request);
    }

    public boolean isDesktopBook() {
       // This is derived from the backing-context hierarchy rather than the Book's own flag. It is
       // true whenever there is no parent page backing context.
       return (getParentPageBackingContext() == null);
    }
    
    /**
     * @return true if the nearest Window ancestor is neither a Book nor a Page
     */
    public boolean isContained() {
        return getIBook().isContained();
    }

    /**
     * Returns the activePage's <code>PageBackingContext</code>,
     * or null if the control has been pruned.
     *
     * @return PageBackingContext
     *
     */
    public PageBackingContext getActivePageBackingContext() {
        // Per the method doc, a true result means the control was pruned. Null is then returned
        // without touching the book.
        if(ensureControlNotPruned(getControl())) {
            return null;
        }
        PageBackingContext pageBackingContext = null;
        IPage page = getBook().getActivePage();
        if(page!=null) {
            pageBackingContext = (PageBackingContext)page.getBackingContext(request);
        }
        return pageBackingContext;
    }
    
    /**
     * Returns the firstDisplayedPage's <code>PageBackingContext</code>.
     *
     * @return PageBackingContext
     *
     */
    public PageBackingContext getFirstDisplayedPageBackingContext() {
        // Unlike the active-page lookup, this one does not check for pruning.
        PageBackingContext pageBackingContext = null;
        IPage page = getIBook().getFirstDisplayedPage();
        if(page!=null) {
            pageBackingContext = (PageBackingContext)page.getBackingContext(request);
        }
        return pageBackingContext;
    }


    /**
     * Returns the activePage's instance id,
     * or null if the control has been pruned.
     *
     * @return String
     */
    public String getCurrentPage() {
        if(ensureControlNotPruned(getControl())) {
            return null;
        }
        return getBook().getCurrentPage();
    }

    /**
     * Returns the default page's definition label.
     *
     * @return String
     */
    public String getDefaultPage() {
        return getIBook().getDefaultPage();
    }


    /**
     * Returns the page's <code>BackingContext</code> object for the specified
     * page instance id.
     *
     * @param instanceId the instance id of the specified page
     *
     * @return PageBackingContext
     */
    public PageBackingContext getPageBackingContextByInstanceId(
       String instanceId) {
       PageBackingContext pageBackingContext = null;
       IPage page = getIBook().getPageByInstanceId(instanceId);
       if(page!=null) {
           pageBackingContext = (PageBackingContext)page.getBackingContext(request);
       }
       return pageBackingContext;
    }

    /**
     * Returns the page's <code>BackingContext</code> object for the specified
     * page unique id.
     *
     * @param uniqueId the unique id of the specified page
     *
     * @return PageBackingContext
     */
    public PageBackingContext getPageBackingContextByUnqiueId(
            String uniqueId) {
        PageBackingContext pageBackingContext = null;
        IPage page = getIBook().getPageByUnqiueId(uniqueId);
        if(page!=null) {
            pageBackingContext = (PageBackingContext)page.getBackingContext(request);
        }
        return pageBackingContext;
     }


    /**
     * Returns the page's <code>BackingContext</code> object for the specified
     * definition label.
     *
     * @param definitionLabel
     *          the definition label of the specified page
     *
     * @return PageBackingContext
     */
    public PageBackingContext getPageBackingContextByDefinitionLabel(
       String definitionLabel) {
       PageBackingContext pageBackingContext = null;
       IPage page = getIBook().getPageByDefinitionLabel(definitionLabel);
       if(page!=null) {
           pageBackingContext = (PageBackingContext)page.getBackingContext(request);
       }
       return pageBackingContext;
    }


    /**
     * Returns the number of page controls in this book.
     *
     * @return int
     */
    public int getPageCount() {
        return getIBook().getPageCount();
    }

    /**
     * Returns a List of {@link PageBackingContext} objects for the entitled pages.
     *
     * @return an ordered list of {@link PageBackingContext}.
     */

    public List getPageBackingContexts() {
       // Only entitled pages are returned. The result is null when the book's page list is not
       // initialized.
       return getIBook().getEntitledPageBackingContexts(request);
    }
    

    /**
     * @deprecated Use {@link #getPageBackingContexts()} instead.
     */
    @Deprecated
    public List getPages() {
       // This returns all pages, entitled or not.
       return getIBook().getPageBackingContexts(request);
    }
   
    /**
     * @deprecated Use {@link #getPageBackingContexts()} instead.
     *
     * Returns a List of {@link PageBackingContext} objects for the entitled pages.
     *
     * @return an ordered list of {@link PageBackingContext}.
     */
    @Deprecated
    public List getEntitledPages() {
       return getIBook().getEntitledPageBackingContexts(request);
    }

    /**
     * Helper routine to return an instance of <code>BookBackingContext</code>
     * that is registered to the current request.
     *
     * @param request  the servlet request
     *
     * @return  BookBackingContext
     *          the <code>BookBackingContext</code> registered to the
     *          request
     *
     */
    public static BookBackingContext getBookBackingContext(HttpServletRequest request) {
        // Returns whatever context is registered under CLASS_NAME on this request, cast to a book
        // context, or null if none is registered.
        return (BookBackingContext) ControlContext.getContextFromRequest(
                CLASS_NAME, request);
    }
    
    /**
     * @return Returns the isLikePage.
     */
    public boolean isLikePage() {
        return getIBook().isLikePage();
    }
    
    public BackingContext getContainerParentBackingContext() {
        BackingContext  returnBackingContext = null;
        IWindow containerParent = getIBook().getContainerParent();
        if (containerParent != null) {
            returnBackingContext =  containerParent.getBackingContext(request);
        }
        return returnBackingContext;
    }
    
    /**
     * Get the Book control by definition label, searching children
     * recursively.   
     * @param definitionLabel
     * @return BookBackingContext
     */
    public BookBackingContext getBookBackingContextRecursive(String definitionLabel) {
        IBook book = getIBook().getBookRecursive(definitionLabel);
        if (book != null)
            return (BookBackingContext)book.getBackingContext(request);
        else
            return null;
    }
    
	/**
	 * Finds and returns the PageBackingContext for page by the definition label.
	 * Also searches in any children, if found returns the page else null.
	 * @param definitionLabel
	 * @return PageBackingContext
	 */	
    public PageBackingContext getPageBackingContextRecursive(String definitionLabel) {
        IPage page = getIBook().getPageRecursive(definitionLabel);
        if (page != null)
            return (PageBackingContext)page.getBackingContext(request);
        else
            return null;
    }
    
   
   /**
    * Finds and returns the PortletBackingContext by the instance label.
    * Also searches in any children, if found returns the Portlet else null.
    * @param instanceLabel
    * @return PortletBackingContext
    */        
   public PortletBackingContext getPortletBackingContextRecursive(String instanceLabel) {
      IPortlet portlet = getIBook().getPortletRecursive(instanceLabel);
      if (portlet != null)
          return (PortletBackingContext)portlet.getBackingContext(request);
      else
          return null;
   }

   /**
    * Finds and returns all PortletBackingContext's by the definition label.
    * Also searches in any children, if none found returns an empty array.
	* @param definitionLabel
	* @return PortletBackingContext[]
    */
   public PortletBackingContext[] getPortletsBackingContextRecursive(String definitionLabel) {
      // A null list becomes an empty array. The array keeps the list's order.
      List<IPortlet> portlets = getIBook().getPortletsRecursive(definitionLabel);

      if (portlets != null) {
          PortletBackingContext[] portletBackingContexts = new PortletBackingContext[portlets.size()];
          
          for (int i=0; i<portlets.size(); i++) {
              portletBackingContexts[i] = (PortletBackingContext)portlets.get(i).getBackingContext(request);
          }
          
          return portletBackingContexts;
      } else {
          return new PortletBackingContext[0];
      }
   }

    /**
     * Returns the book's <code>MenuBackingContext</code> object.
     *
     * @return MenuBackingContext
     */
    public MenuBackingContext getMenuBackingContext() {
        if(ensureControlNotPruned(getControl())) {
            return null;
        }
        // The control is cast to Book rather than IBook, because the menu lives on the Book class.
        return ((Book)getControl()).getMenuBackingContext();
    }
    
    private Book getBook() {
       // Throws ClassCastException if the control is an IBook that is not a Book.
       return (Book) this.getControl();
    }
    
    private IBook getIBook() {
       return (IBook) this.getControl();
    }
}
