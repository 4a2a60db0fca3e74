package com.bea.netuix.servlets.controls.page;

import com.bea.netuix.nf.LifecycleStage;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.attributes.AttributesHelper;
import com.bea.netuix.servlets.controls.Backable;
import com.bea.netuix.servlets.controls.BackingContext;
import com.bea.netuix.servlets.controls.Capability;
import com.bea.netuix.servlets.controls.DiscContext;
import com.bea.netuix.servlets.controls.LocalizationControlHelper;
import com.bea.netuix.servlets.controls.PresentationContext;
import com.bea.netuix.servlets.controls.ajax.Ajaxable;
import com.bea.netuix.servlets.controls.application.Shell;
import com.bea.netuix.servlets.controls.page.events.PageChangeEvent;
import com.bea.netuix.servlets.controls.portlet.IPortlet;
import com.bea.netuix.servlets.controls.window.Content;
import com.bea.netuix.servlets.controls.window.IWindow;
import com.bea.netuix.servlets.controls.window.Window;
import com.bea.netuix.servlets.controls.window.WindowCapabilities;
import com.bea.netuix.servlets.controls.window.events.ModeChangeEvent;
import com.bea.netuix.servlets.controls.window.events.StateChangeEvent;
import com.bea.p13n.util.debug.Debug;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * A page that holds child pages in a PageList. A book nested directly in another book acts like a
 * page of that parent book. A book with no parent page is the desktop book.
 */
public class Book extends Page implements IBook {
    private static final Debug debug = Debug.getInstance(Book.class);
    /*
     * Default book unique ID prefix.
     */
    public static final String UNIQUEID_PREFIX = "k_";
    
    private static final String DEFAULT_SKELETON_URL = "book.jsp";
    
    public static final String TAG_NAME = "page:book";	//$NON-NLS$
    
    //stores all our portal framework pages
    private PageList pageList;

    private String defaultPage;
    private boolean returnToDefaultPage;

    private boolean isLikePage;
    
    private boolean isDesktopBook;
 
    private Menu menu;

    /**
     * Default constructor using the default tag name.
     */
    public Book() {
        this(TAG_NAME);
    }
    

    public Book(String tagName) {
        this(DEFAULT_SKELETON_URL, tagName);
    }
    
    public Book(String skeletonUri, String tagName) {
    	super(skeletonUri, tagName);
    }

    public String getUniqueIdPrefix() {
    	return UNIQUEID_PREFIX;
    }
	/**
	 * Capability check for a book ignores the request.
	 */
	public boolean isCapable(Capability cap, HttpServletRequest request) {
		return isCapable(cap);
	}
    /**
     * {@inheritDoc}
     */
    public void init() {
        if (debug.ON) {
            debug.out ("-> " + getLabel());
        }
        /*
         Initialize the backing file first, before anything else in init().
         */
       Backable.Impl.initializeBackingFile(this);
        
        // Only a Book parent makes this a "like page". A book inside some other page is treated as
        // top level below.
        Page parentPageBook = getParentPage();
        if (parentPageBook!=null && parentPageBook instanceof Book) {
            isLikePage = true;
            setBook((Book)parentPageBook);
            if (isCapable(WindowCapabilities.VIEW)) {
                /* Listen for page changes so the parent book can track
                 * its active child page.
                 */
                PageChangeEvent.addGlobalListener(getContext(), this);
                /*
                 * Like Page -- add myself to the parent book's page list
                 */
                ((Book)parentPageBook).addPage(this);
            }
        } else {
            // A top-level book is always active, since no parent book selects it.
            setActive(true);
            //Register for state change events
            StateChangeEvent.addGlobalListener(getContext(), this);
            //Register for page change events
            PageChangeEvent.addGlobalListener(getContext(), this);
            // Only a book with no parent page is the desktop book. It needs a Shell ancestor,
            // because getShell() returns null when there is none.
            if(parentPageBook==null) {
                isDesktopBook = true;
                getShell().setBook(this);
            }
            if (debug.ON) {
                debug.out("I am the Top Level Book");
            }
         /*
           * Update the parent's set of windows.
           */
              if (parentPageBook != null ) {
                  parentPageBook.addWindow(this);
              }
        }

        //Listen for the mode change events
        ModeChangeEvent.addGlobalListener(getContext(), this);

        // Until this runs, pageList is null. Methods without a null guard (addPage, removePage,
        // getPageByUnqiueId, getPageByInstanceId, setBookActive) must not be called before init.
        initializePageList();
        
        LocalizationControlHelper.localize(this);
        AttributesHelper.initialize(this);
    }
    
    protected void postInit() {
        if (debug.ON) debug.out("set default page for book ---> " + getLabel());
        // The default page is activated before saveInitialState, so the saved initial state has it
        // as the active page.
        Backable.Impl.removeContextFromRequest(this);
        
        setActivePage(getDefaultPage());
        
        saveInitialState();
        
        if (debug.ON) debug.out("Looking for book extensions: " + getLabel());
    }

    /**
     * {@inheritDoc}
     */
    protected void postLoadState() {
        // Restored state may name no active page, for example when it was saved before any page
        // was chosen. In that case this falls back to the default page.
        super.postLoadState();
        if(getActivePage()==null)
            setActivePage(getDefaultPage());
    }

    /**
     * The label is matched against page definition labels, not instance ids. A null, unknown or
     * hidden label falls back to the first non-hidden page. That fallback reads pageList directly,
     * so init must have run.
     */
    public void setActivePage(String pageLabel) {   
        Page page = (Page)getPageByDefinitionLabel(pageLabel);
        if(page==null || page.isHidden()) {
            if(debug.ON) {
                debug.out("Default page was not set, defaulting to first non hidden page");
            }
            page = (Page)getFirstNonHiddenPage();
        }
        
        if(page!=null) {
            if(debug.ON) {
                debug.out("Book [" + getLabel() + "] defaulting to [" + page.getLabel() + "] page");
            }
        
            // Saving right after activation makes the page's initial state record it as active.
            page.setActive(true);

            //user could have overriden postInit
            page.saveInitialState();
        }
        else {
            if(debug.ON) {
                debug.out("Book: " + getLabel() + " Must have pages.");
            }
        }
    }
    
    public List<PageBackingContext> getPageBackingContexts(HttpServletRequest request) {
       if (pageList != null) {
          return pageList.getPageBackingContexts(request);
       }
       // Returns null, not an empty list, when the page list is not yet initialized.
       return null;
    }
    
    public List<PageBackingContext> getEntitledPageBackingContexts(HttpServletRequest request) {
        if (pageList != null) {
            return pageList.getEntitledPageBackingContexts(request);
        }
        return null;
    }


    /**
     * Returns the PagePresentationContexts for all Pages contained in the book.
     *
     * @return ArrayList
     */
    public ArrayList<PagePresentationContext> getPagePresentationContexts() {
        if(pageList != null) {
            return pageList.getPagePresentationContexts();
        }
        else {
            // Unlike the entitled variant below, this returns an empty list rather than null when
            // there is no page list.
            return new ArrayList<PagePresentationContext>(0);
        }
    }


    public List<PagePresentationContext> getEntitledPagePresentationContexts() {
        if(pageList != null) {
            return pageList.getEntitledPagePresentationContexts(getRequest());
        }
        else {
            return null;
        }
    }

    //the first visible non hidden page  in this book
    private IPage getFirstNonHiddenPage() {
       // No null guard: this requires initializePageList to have run.
       return pageList.getFirstNonHiddenPage();
    }

	public int getPageCount() {
		if (pageList != null) {
           return pageList.getSize();
        }
        return 0;
	}

    public IPage getPageByUnqiueId(String uniqueId) {
	    return pageList.getPageByUnqiueId(uniqueId);
	}


    public IPage getPageByInstanceId(String instanceId) {
		if (debug.ON) {
			debug.out("Book Def Label is: " + getDefinitionLabel());
			debug.out("Book Def Id is: " + getDefinitionId());
			debug.out("Looking for page with instance id: " + instanceId);
			debug.out("Current page list is: ");
			List list = pageList.getPagePresentationContexts();
			if (list != null) {
				Iterator it = list.iterator();
				while (it.hasNext()) {
					PagePresentationContext pgPresCntx = (PagePresentationContext) it.next();
					debug.out("Found PagePresentationContext with following properties:");
					debug.out("DefinitionId: " + pgPresCntx.getDefinitionId());
					debug.out("DefinitionLabel: " + pgPresCntx.getDefinitionLabel());
					debug.out("InstanceId: " + pgPresCntx.getInstanceId());
					debug.out("Label: " + pgPresCntx.getLabel());
					debug.out("Title: " + pgPresCntx.getTitle());
				}
			}
		}

        // A null id returns null. The debug dump above still reads pageList, so pageList must
        // exist either way.
        if (instanceId == null) {
            return null;
        } else {
            return pageList.getPageByInstanceId(instanceId);
        }
	}

	public IPage getPageByDefinitionLabel(String label) {
 		if (label != null && pageList != null) {
            return pageList.getPageByDefinitionLabel(label);
        }
        return null;
	}

	/**
	 * Finds and returns the IPage (page/book) by the definition label.
	 * Also searches in any children, if found returns the page else null.
	 * @param definitionLabel
	 * @return IPage
	 */	
	public IPage getPageRecursive(String definitionLabel) {
		if (definitionLabel != null && pageList != null) {
            return pageList.getPageRecursive(definitionLabel);
        }
        return null;
	}


	/**
	 * Finds and returns the IPage (book) by the definition label.
	 * Also searches in any children, if found returns the page else null.
	 * @param definitionLabel
	 * @return IBook
	 */	
	public IBook getBookRecursive(String definitionLabel) {
		if (definitionLabel != null && pageList != null) {
			return pageList.getBookRecursive(definitionLabel);
		}
		return null;
	}

	/**
	 * Finds and returns the IPortlet by the instance label.
	 * Also searches in any children, if found returns the Portlet else null.
	 * @param instanceLabel
	 * @return IPortlet
	 */	
	public IPortlet getPortletRecursive(String instanceLabel) {
		if (instanceLabel != null && pageList != null) {
			return pageList.getPortletRecursive(instanceLabel);
		}
		return null;
	}

	/**
	 * Finds and returns all IPortlet's by the definition label.
	 * Also searches in any children, if found returns the Portlet's else null.
	 * @param definitionLabel
	 * @return List<IPortlet>
	 */	
	public List<IPortlet> getPortletsRecursive(String definitionLabel) {
		if (definitionLabel != null && pageList != null) {
			return pageList.getPortletsRecursive(definitionLabel);
		}
		return null;
	}

    public IPage getActivePage() {
       if (pageList != null) {
          return pageList.getActivePage();
       }
       return null;
    }
    
    public IPage getFirstDisplayedPage() {
        if (pageList != null) {
            return pageList.getFirstDisplayedPage();
         }
         return null;
    }


    public String getCurrentPage() {
        IPage activePage = getActivePage();

        // Returns the active page's instance id, not its definition label, or null when no page is
        // active.
        if (activePage != null) {
            return activePage.getInstanceId();
        }

        return null;
     }

	/**
	 * Indices are positions in the page list. Before init this does nothing.
	 */
	public void movePage(int from, int to) {
		if (pageList != null) {
            pageList.move(from, to);
        }
	}

	public void addPage(Page page) {
        if (debug.ON) {
            debug.out("Adding Page: [" + page.getLabel() + "] title [" + page.getTitle() + "]");
            debug.out("InstanceId: [" + page.getInstanceId() + "]");
            debug.out("DefinitionId: [" + page.getDefinitionId() + "]");
            debug.out("DefinitionLabel: [" + page.getDefinitionLabel() + "]");
        }

       /*
        * Keep the page list in sync.
        */
       pageList.addPage(page);
    }
	
	public void removePage(String pageLabel) {
	    if (debug.ON) debug.out("Removing Page: [" + pageLabel + "]");

        /*
         * Remove the page from both the content's children and the page list.
         */
        getContent().removeChild(pageList.getPageLocation(pageLabel));
        pageList.removePage(pageLabel);
        
    }
    /**
     * Sets all parent book's active flag to true. Parent page and book is set active too,
     * if all the parent book are handled.
     * @param child Page that is activating.
     */
    void setBookActive(Page child) {
      // Calls Page's setActive directly, which skips this class's return-to-default-page handling.
      super.setActive(true);
        // Marks the child as this book's active page, then walks upward. Each parent book
        // activates itself with this book as the child. Once no parent book is left, the enclosing
        // page is activated along with its own book chain.
        pageList.setActive(child,defaultPage, getRequest());
        Book parentBook = getBook();
        if (parentBook != null) {
                parentBook.setBookActive(this);
        } else {
            Page parentPage = getParentPage();
            if (parentPage != null) {
                parentPage.setActive(true);
                parentPage.setParentBookActive();
            }
        }
    }
    /**
     * This method sets the Book menu, the Book control and its content RunUntil attribute
     * to RUN_UNTIL_COMPLETE.
     */
    public void setRunBookMenuAndControlUntilComplete() {
        // Menu and content may be absent, so each is set only when present.
        setRunUntil(Ajaxable.RunUntil.RUN_UNTIL_COMPLETE);
        if (menu != null) {
            menu.setRunUntil(Ajaxable.RunUntil.RUN_UNTIL_COMPLETE);
        }
        Content content = getContent();
        if (content != null) {
            content.setRunUntil(Ajaxable.RunUntil.RUN_UNTIL_COMPLETE);   
        }
    }

    /**
     * @see #setRunUntilComplete(Page child)
     */
     void setRunParentUntil ()  {
        // Book is also a Page, so the Book branch must be tested first. Books are flagged
        // RUN_UNTIL_COMPLETE only until a Page ancestor is found. After that, every ancestor,
        // books included, gets RUN_UNTIL_RENDER. For ancestors Book A, Page P, Book D: A is
        // complete, P is render, D is render.
        boolean foundRootedBook = false;
        UIControl parent = getParent();
        while (parent != null) {

            /*
             *  Ancestor books are set to RUN_UNTIL_COMPLETE only until a Page is
             *  encountered; everything above that is set to RUN_UNTIL_RENDER.
             */
            if ((!foundRootedBook) && (parent instanceof Book)) {

                /*
                 * Treat the book's menu and content like part of the content pane
                 * so they are re-rendered as well.
                 */
                Book parentBook = (Book) parent;
                parentBook.setRunBookMenuAndControlUntilComplete();            
            }
            
            else if (parent instanceof Page) {

            	/*
                 * Flag containers at every level up to the top level book.
                 */
                parent.setRunUntil(Ajaxable.RunUntil.RUN_UNTIL_RENDER);
                foundRootedBook = true;
            } else {

            	/*
                 * Flag containers at every level up to the top level book.
                 */
            	parent.setRunUntil(Ajaxable.RunUntil.RUN_UNTIL_RENDER);
            }
            parent = parent.getParent();
        }
    }

    
    /**
     * This method sets various flags to RunUntil.RUN_UNTIL_COMPLETE and handles setting itself and its parent up for this.
     * Specifically the following are done, in order:
     * 1. All parent Controls marked for RUN_UNTIL_RENDER
     * 2. setRunBookMenuAndControlUntilComplete for this book
     * 3. The given page itself
     * 4. all its children
     * @param child The Page to be flagged and children.
     */
    public void setRunUntilComplete(Page child) {
        // first all the way to the top level book
        setRunParentUntil();
        // and then just render this book's menu and the book itself
        setRunBookMenuAndControlUntilComplete();
        // then the page
        child.setRunUntil(Ajaxable.RunUntil.RUN_UNTIL_COMPLETE);
        // and all the children
        child.setRunChildrenUntil(Ajaxable.RunUntil.RUN_UNTIL_COMPLETE);
    }


    /**
     * Set the Book as active.
     * @param active
     */
     @Override    
    public void setActive(boolean active) {
        // The previous state is read before super.setActive changes it.
        boolean previousActive = isActive();
        super.setActive(active);

     /*
      * Return to the default page when this book is brought back to the front.
      * Only do this while events are being raised, on all other lifecycles leave it alone.
      */
        if(isReturnToDefaultPage() && 
            getContext().getLifecycleStage() == LifecycleStage.RAISE_EVENTS) {
                // Only when the book is being deactivated or was not active before
                if ((!active || !previousActive) && (pageList != null) && (defaultPage != null)) {
                    pageList.setActive(defaultPage, getRequest());
                }
        }
     }

    public PresentationContext getPresentationContext() {
        return new BookPresentationContext(this);
    }

    public DiscContext getDiscContext() {
        DiscContext discContext = super.getDiscContext(); 
        short idx = getWindowIndex();
        // A negative index means no placeholder position, so null is passed instead of -1.
        discContext.addNonNullProperty("placeholderPosition", idx > -1 ? Short.valueOf(idx) : null);     
        return discContext;
    }

    /**
     * Returns the <code>BackingContext</code> for the book.
     *
     * @return BackingContext
     *         the books <code>BackingContext</code>
     * @see BookBackingContext
     *
     */
    public BackingContext createBackingContext(HttpServletRequest request) {
        return new BookBackingContext(this);
    }

    /**
     * The default page label of the book.
     */ 
    public String getDefaultPage() {
        return defaultPage;
    }

    /**
    * Sets the default page of the book.
    * @param defaultPage The page to set as the default page.
    */   
    public void setDefaultPage(String defaultPage) {
        this.defaultPage = defaultPage;
    }

    /**
     * This specifies if this book returns to the default page when it is
     * brought to the forefront.
     */
    public boolean isReturnToDefaultPage() {
        return returnToDefaultPage;
    }

    /**
     * The returnToDefaultPage field is set to true if the book is to return to the default page when it is
     * brought to the forefront.
     */
    public void setReturnToDefaultPage(boolean returnToDefaultPage) {
        this.returnToDefaultPage = returnToDefaultPage;
    }
    
    
    public boolean isDesktopBook() {
       return isDesktopBook;
    }
    
    /**
	 * @return Returns the shell.
	 */
	public Shell getShell() {
        // Returns the nearest Shell ancestor, or null if there is none.
        UIControl parent = getParent();
        while (parent != null && !(parent instanceof Shell)) {
            parent = parent.getParent();
        }
        return (Shell)parent;
	}
	
	/**
     * @return true if the nearest Window ancestor is neither a Book nor a Page
     */
   public boolean isContained() {
        IWindow containerParent = getContainerParent();
        return containerParent != null &&
                !(containerParent instanceof Book) &&
                  !(containerParent instanceof Page) &&
                  containerParent instanceof Window;
    }

    
    
    /**
	 * @return Returns the isLikePage.
	 */
	public boolean isLikePage() {
		return isLikePage;
	}
    
    public IWindow getContainerParent() {
        UIControl parent = getParent();
        // Returns the nearest Window ancestor, or null if there is none.
        while (parent != null && !(parent instanceof Window)) {
            parent = parent.getParent();
        }
        return (IWindow)parent;
    }
    
    /**
     * Initialize the page list.
     */
     private void initializePageList() {
        // The last child is taken as the content container. Its child count sizes the page list:
        // content with 3 static pages gives PageList(3). With no content, the count is 0.
        UIControl content = getChild(getChildCount() - 1);
        int staticPageCount = 0;
        if(content!=null) {
            staticPageCount = content.getChildCount(); 
        }
        pageList = new PageList(staticPageCount);
    }
	
  
    public String toString() {
        // May return null when the book has no title.
        return getTitle();
    }

    
    /**
     * Notifies the active page's portlets of deactivation or activation,
     * then passes the event on to the nearest parent page/book.
     */
    public void fireActivationDeactivationEvents(Page pageToChangeTo) {
        if (debug.ON) debug.out("Book.fireActivationDeactivationEvents: "+getLabel());
        // Pages are compared by identity. When the target page is already the active page, its
        // portlets receive no notification here.
        if(isActive() && isDisplayedFull()) {
            // Deactivate if this page is displayed (or attempting to be displayed)
            if(   (getActivePage() != null) &&
                  (getActivePage() != pageToChangeTo) ) {
                ((Page) getActivePage()).notifyChildPortletsOfDeactivation(null);
            }
        }
        // An inactive book notifies its active page's portlets of activation instead.
        if(!isActive()) {
            if(   (getActivePage() != null) &&
                  (getActivePage() != pageToChangeTo) ) {
                ((Page) getActivePage()).notifyChildPortletsOfActivation(null, false);
            }
        }
        UIControl parent = getParent();
        // Only the nearest Page ancestor is notified. That ancestor carries the event further up.
        while(parent!=null) {
            if(parent instanceof Page) {
                Page page = (Page)parent;
                page.fireActivationDeactivationEvents(this);
                break;
            }
            parent = parent.getParent();
        }
    }


    public void notifyChildPortletsOfDeactivation(Window skipMe) {
        if (debug.ON) debug.out("Book.notifyDeactivation: "+getLabel());
        // A minimized book sends no deactivation, since its pages are not displayed.
        if(getWindowState()!=null) {
            if(getWindowState().isMinimized())
                return;
        }
        if((getActivePage() != null) && getActivePage()!=skipMe) {
            ((Page)getActivePage()).notifyChildPortletsOfDeactivation(null);
        }
    }
    
    public void notifyChildPortletsOfActivation(Window skipMe, boolean oldStateWasMinimized) {
        if (debug.ON) debug.out("Book.notifyActivation: "+getLabel());
        // Leaving the minimized state still notifies, even if the current state reads as
        // minimized.
        if(!oldStateWasMinimized) {
            if(getWindowState()!=null) {
                if(getWindowState().isMinimized()) {
                    return;
                }
            }
        }
        if((getActivePage() != null) && getActivePage()!=skipMe) {
            ((Page)getActivePage()).notifyChildPortletsOfActivation(null, false);
        }
    }
    
    void setMenu(Menu menu) {
      this.menu = menu;
    }
    
    
    /**
     * Returns the menu for the book. 
     *
     * @return MenuBackingContext
     *         the books <code>MenuBackingContext</code>, or null if there is no menu
     * @see MenuBackingContext
     */
    public MenuBackingContext getMenuBackingContext() {
        if (menu == null) {
            return null;
        }
        // Called with a null request.
        return (MenuBackingContext)menu.getBackingContext(null);
    }
}
