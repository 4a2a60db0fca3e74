/*
 * Models a portal page: a window that can be active or inactive inside a parent book or page, and
 * that keeps a list of child windows. init registers the page as a global page-change listener and
 * with its parent book. Postback handling or setupPageChangeEvent stages a PageChangeEvent, and
 * raiseChangeEvents fires it. handleEvent on the matching page then sends activation and
 * deactivation events to child portlets and marks the page and its ancestors active. The active
 * flag is saved and restored along with the superclass state, and a snapshot of the initial state
 * is retaken after init and after each load.
 */
package com.bea.netuix.servlets.controls.page;

import com.bea.netuix.events.internal.WindowActivationEventImpl;
import com.bea.netuix.events.internal.WindowDeactivationEventImpl;
import com.bea.netuix.nf.RequestParameters;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.state.ControlState;
import com.bea.netuix.nf.state.ControlStateReader;
import com.bea.netuix.nf.state.ControlStateWriter;
import com.bea.netuix.servlets.controls.BackingContext;
import com.bea.netuix.servlets.controls.Capability;
import com.bea.netuix.servlets.controls.DiscContext;
import com.bea.netuix.servlets.controls.PresentationContext;
import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.controls.layout.Layout;
import com.bea.netuix.servlets.controls.page.events.PageChangeEvent;
import com.bea.netuix.servlets.controls.page.events.PageChangeListener;
import com.bea.netuix.servlets.controls.portlet.IPortlet;
import com.bea.netuix.servlets.controls.portlet.Portlet;
import com.bea.netuix.servlets.controls.window.Content;
import com.bea.netuix.servlets.controls.window.IWindow;
import com.bea.netuix.servlets.controls.window.Window;
import com.bea.netuix.servlets.controls.window.WindowCapabilities;
import com.bea.netuix.servlets.controls.window.WindowList;
import com.bea.netuix.servlets.controls.window.WindowState;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.p13n.util.debug.Debug;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class Page
  extends Window
  implements PageChangeListener, IPage
{
  private static final Debug debug = Debug.getInstance(Page.class);
  
  public static final String UNIQUEID_PREFIX = "e_";
  
  private boolean active = false;
  
  /**
   * Snapshot built by saveInitialState; the same instance is cleared and refilled on each call
   * rather than replaced.
   */
  private ControlState initialControlState;
  
  private boolean hidden = false;
  
  private static final String DEFAULT_SKELETON_URL = "page.jsp";
  public static final String TAG_NAME = "page:page";
  private Book book;
  private PageChangeEvent pageChangeEvent = null;
  private String activeImage = null;
  private String inactiveImage = null;
  private String rolloverImage = null;
  
  /**
   * Child windows registered through addWindow; source of the entitled-children lists and the
   * recursive page, book and portlet lookups.
   */
  private WindowList windowList = new WindowList(10);
  
  public Page()
  {
    // Same literal as TAG_NAME; the next constructor likewise passes DEFAULT_SKELETON_URL's value.
    this("page:page");
  }
  
  public Page(String tagName)
  {
    this("page.jsp", tagName);
  }
  
  protected Page(String skeletonUri, String tagName)
  {
    super(skeletonUri, tagName);
    
    setViewStateEnabled(true);
    
    checkLicense();
  }
  
  protected void init()
  {
    super.init();
    // Only pages with VIEW capability listen for page changes and join their book; the rest are
    // made invisible and inactive so they are never shown.
    if (isCapable(WindowCapabilities.VIEW))
    {
      PageChangeEvent.addGlobalListener(getContext(), this);
      
      Book parentBook = getBook();
      if (parentBook != null) {
        parentBook.addPage(this);
      }
    }
    else
    {
      setVisible(false);
      setActive(false);
    }
    // Runs after the capability branch so the snapshot records the final active flag.
    saveInitialState();
  }
  
  public boolean isCapable(Capability cap, HttpServletRequest request)
  {
    return isCapable(cap);
  }
  
  protected void saveInitialState()
  {
    if (this.initialControlState == null) {
      this.initialControlState = new ControlState.ControlStateImpl();
    } else {
      this.initialControlState.clear();
    }
    // The active flag goes in ahead of the superclass elements, matching saveCurrentState.
    this.initialControlState.addStateElement(isActive());
    super.saveCurrentState(this.initialControlState);
  }
  
  public ControlState getInitialState()
  {
    return this.initialControlState;
  }
  
  public void saveCurrentState(ControlState controlState)
  {
    controlState.addStateElement(isActive());
    super.saveCurrentState(controlState);
  }
  
  protected void loadState(ControlStateReader reader)
  {
    // Reads the superclass data first because saveState writes it before the active boolean; the
    // two orders must stay in step.
    super.loadState(reader);
    try
    {
      setActive(reader.readBoolean());
    }
    catch (Throwable t)
    {
      // When no boolean can be read, the page is active only if its parent book's default page
      // label equals this page's definition label; with no book or no default, the flag is left as
      // it was.
      Book parentBook = getBook();
      String currentPageLabel = (parentBook != null) ? parentBook.getDefaultPage() : null;
      if (currentPageLabel != null) {
        setActive(currentPageLabel.equals(getDefinitionLabel()));
      }
    }
    if (debug.ON) {
      debug.out("Load State: Active: " + getLabel() + ":" + isActive());
    }
    // Retakes the snapshot so the initial state matches what was just loaded.
    saveInitialState();
  }
  
  protected void preRender()
  {
    if (debug.ON) {
      debug.out("Prerender: " + getLabel() + ", active: " + isActive() + ",  suspended " + isSuspended());
    }
    // Inactive pages are suspended before the superclass prerender; isDisplayed on nested controls
    // treats a suspended ancestor as hidden.
    if (!isActive()) {
      setSuspended(true);
    }
    super.preRender();
  }
  
  public void saveState(ControlStateWriter writer)
  {
    super.saveState(writer);
    if (debug.ON) {
      debug.out("Saving state: " + getLabel() + ":" + isActive());
    }
    writer.writeBoolean(isActive());
  }
  
  public Book getBook()
  {
    // Walks up from this page and stops at the first Book (cached) or at the first enclosing Page
    // (no book). Only a found book is cached, so a page with no book repeats the walk on each
    // call.
    if (this.book == null)
    {
      UIControl parent = null;
      UIControl uiControl = this;
      while ((parent = uiControl.getParent()) != null)
      {
        if ((parent instanceof Book))
        {
          this.book = ((Book)parent);
          break;
        }
        if ((parent instanceof Page)) {
          break;
        }
        uiControl = parent;
      }
    }
    return this.book;
  }
  
  public void setBook(Book book)
  {
    this.book = book;
  }
  
  public Page getParentPage()
  {
    UIControl parent = null;
    UIControl uiControl = this;
    // Returns the nearest enclosing Page, or null when the walk reaches the root, since casting
    // null succeeds.
    while (((parent = uiControl.getParent()) != null) && (!(parent instanceof Page))) {
      uiControl = parent;
    }
    return (Page)parent;
  }
  
  public List<IWindow> getEntitledChildWindows(HttpServletRequest request)
  {
    return this.windowList.getEntitledWindows(request);
  }
  
  protected boolean handlePostbackData(String newValue)
  {
    boolean raiseEvents = false;
    RequestParameters requestParameters = getContext().getRequestParameters();
    
    String pageLabel = requestParameters.getParameter("_pageLabel");
    // A change is staged only when the request's _pageLabel names this page and differs from the
    // page the desktop last displayed; for example "p2" requested while "p1" was last shown.
    if ((pageLabel != null) && (pageLabel.equals(getDefinitionLabel())))
    {
      String currentPage = getDesktop().getLastDisplayedPage();
      if (!pageLabel.equals(currentPage))
      {
        this.pageChangeEvent = new PageChangeEvent(null, pageLabel);
        raiseEvents = true;
        if (debug.ON) {
          debug.here();
        }
      }
    }
    else if (this.pageChangeEvent != null)
    {
      raiseEvents = true;
    }
    // The superclass is always consulted, even when this page already wants events. The expression
    // below gives true if either side asked for events: true/any gives true, false/false gives
    // false, false/true gives true.
    boolean _raiseEvents = super.handlePostbackData(newValue);
    raiseEvents = ((raiseEvents) || (!_raiseEvents) ? raiseEvents : _raiseEvents);
    return raiseEvents;
  }
  
  public void setupPageChangeEvent(String pageLabel)
  {
    if (pageLabel != null) {
      this.pageChangeEvent = new PageChangeEvent(null, pageLabel);
    }
    // Registering as a changed control is what makes raiseChangeEvents run for this page; a null
    // label keeps any event already staged.
    getContext().getChangedControls().addControl(this);
  }
  
  public void raiseChangeEvents()
  {
    super.raiseChangeEvents();
    if (this.pageChangeEvent != null)
    {
      PageChangeEvent.Manager manager = PageChangeEvent.getEventManager(getWindow(), getContext());
      manager.fireEvent(this.pageChangeEvent);
    }
  }
  
  public boolean handleEvent(Object source, PageChangeEvent event)
  {
    assert (event != null) : "Event cannot null";
    // Events carrying an instance id match on that id alone; without one, the label must equal
    // this page's definition label.
    if (((event.getInstanceId() != null) && (event.getInstanceId().equals(getInstanceId()))) || ((event.getInstanceId() == null) && (event.getLabel() != null) && (event.getLabel().equals(getDefinitionLabel()))))
    {
      if (debug.ON) {
        debug.out("HANDLE EVENT: " + getDefinitionLabel() + " Event " + event);
      }
      if (debug.ON) {
        debug.out("handlePageChangeEvent: " + getLabel());
      }
      // Must run before setActive(true): fireActivationDeactivationEvents only notifies child
      // portlets while the page is still inactive.
      fireActivationDeactivationEvents(null);
      // On an Ajax request for a page that is not fully displayed, the parent book is told to run
      // until complete for this page.
      if ((getContext().isAjaxRequest()) && (!isDisplayedFull())) {
        setParentBookRunUntilComplete();
      }
      setActive(true);
      setParentBookActive();
      if (debug.ON) {
        debug.out("Going Active: " + getDefinitionLabel());
      }
      return true;
    }
    return false;
  }
  
  public void fireActivationDeactivationEvents(Page pageToChangeTo)
  {
    if (debug.ON) {
      debug.out("Page.fireActivationDeactivationEvents: " + getLabel());
    }
    // Nothing is fired while any ancestor is minimized.
    if (isAnyParentMinimized()) {
      return;
    }
    if (!isActive()) {
      // Children other than pageToChangeTo get activation events only when this page is becoming
      // active.
      notifyChildPortletsOfActivation(pageToChangeTo, false);
    }
    UIControl parent = null;
    UIControl uiControl = this;
    // Hands off to the nearest enclosing Page or Book only, passing this page as the one changing;
    // that container carries on up the tree.
    while ((parent = uiControl.getParent()) != null)
    {
      if ((parent instanceof Page))
      {
        ((Page)parent).fireActivationDeactivationEvents(this);
        break;
      }
      if ((parent instanceof Book))
      {
        ((Book)parent).fireActivationDeactivationEvents(this);
        break;
      }
      uiControl = parent;
    }
  }
  
  private static void fireDeactivationEvent(Portlet portlet)
  {
    WindowDeactivationEventImpl ev = new WindowDeactivationEventImpl();
    ev.setSourcePortletDefinition(portlet.getDefinitionLabel());
    ev.setSourcePortletInstance(portlet.getInstanceLabel());
    portlet.getContext().getEventManager().fireEvent(ev);
  }
  
  private static void fireActivationEvent(Portlet portlet)
  {
    WindowActivationEventImpl ev = new WindowActivationEventImpl();
    ev.setSourcePortletDefinition(portlet.getDefinitionLabel());
    ev.setSourcePortletInstance(portlet.getInstanceLabel());
    portlet.getContext().getEventManager().fireEvent(ev);
  }
  
  public void notifyChildPortletsOfDeactivation(Window skipMe)
  {
    if (debug.ON) {
      debug.out("Page.notifyDeactivation: " + getLabel());
    }
    Content content = getContent();
    if (content != null)
    {
      // With a maximized child, only that child is notified; otherwise every entitled,
      // non-minimized child except skipMe is. Books recurse and portlets get an event, while other
      // window types get nothing here. A null content notifies nobody.
      Window maximizedChild = content.getMaximizedChild(this);
      if (maximizedChild != null)
      {
        if (maximizedChild != skipMe) {
          if ((maximizedChild instanceof Book)) {
            ((Book)maximizedChild).notifyChildPortletsOfDeactivation(null);
          } else if ((maximizedChild instanceof Portlet)) {
            fireDeactivationEvent((Portlet)maximizedChild);
          }
        }
      }
      else {
        ArrayList entWindows = this.windowList.getEntitledWindows(getRequest());
        for (int i = 0; i < entWindows.size(); i++)
        {
          Window w = (Window)entWindows.get(i);
          if ((w != skipMe) && ((w.getWindowState() == null) || (!w.getWindowState().isMinimized())))
          {
            if ((w instanceof Book)) {
              ((Book)w).notifyChildPortletsOfDeactivation(null);
            } else if ((w instanceof Portlet)) {
              fireDeactivationEvent((Portlet)w);
            }
          }
        }
      }
    }
  }
  
  public void notifyChildPortletsOfActivation(Window changingWindow, boolean oldStateWasMinimized)
  {
    if (debug.ON) {
      debug.out("Page.notifyActivation: " + getLabel());
    }
    ArrayList entWindows = this.windowList.getEntitledWindows(getRequest());
    Content content = getContent();
    if (content != null)
    {
      Window maximizedChild = content.getMaximizedChild(this);
      // When the maximized child is the changing window itself, control drops to the loop, so
      // every other non-minimized entitled child is activated.
      if ((maximizedChild != null) && (maximizedChild != changingWindow))
      {
        if (maximizedChild != changingWindow) {
          if ((maximizedChild instanceof Book)) {
            ((Book)maximizedChild).notifyChildPortletsOfActivation(null, false);
          } else if ((maximizedChild instanceof Portlet)) {
            fireActivationEvent((Portlet)maximizedChild);
          }
        }
      }
      else {
        for (int i = 0; i < entWindows.size(); i++)
        {
          Window w = (Window)entWindows.get(i);
          if ((w != changingWindow) && ((w.getWindowState() == null) || (!w.getWindowState().isMinimized())))
          {
            if ((w instanceof Book)) {
              ((Book)w).notifyChildPortletsOfActivation(null, false);
            } else if ((w instanceof Portlet)) {
              fireActivationEvent((Portlet)w);
            }
          }
        }
      }
    }
  }
  
  /**
   * A portlet root gets one event; a page root notifies its children; any other window type gets
   * nothing.
   */
  public static void fireDeactivateEvents(Window rootWindow)
  {
    if ((rootWindow instanceof Portlet))
    {
      fireDeactivationEvent((Portlet)rootWindow);
    }
    else if ((rootWindow instanceof Page))
    {
      Page page = (Page)rootWindow;
      
      page.notifyChildPortletsOfDeactivation(null);
    }
  }
  
  public static void fireActivateEvents(Window rootWindow, boolean oldStateWasMinimized)
  {
    if ((rootWindow instanceof Portlet))
    {
      fireActivationEvent((Portlet)rootWindow);
    }
    else if ((rootWindow instanceof Page))
    {
      Page page = (Page)rootWindow;
      
      page.notifyChildPortletsOfActivation(null, oldStateWasMinimized);
    }
  }
  
  /**
   * Must be called before the window's state changes, since its current state is read as the old
   * one. Minimizing deactivates the window, and from maximized also reactivates its siblings.
   * Restoring from minimized activates the window; from maximized it reactivates siblings.
   * Maximizing deactivates siblings, and from minimized also activates the window. Keeping the
   * same state fires nothing.
   */
  public void fireActivationDeactivationEventsFromStateChange(Window window, WindowState newState)
  {
    WindowState oldState;
    if (newState.isMinimized())
    {
      oldState = window.getWindowState();
      if (oldState.isMaximized())
      {
        fireDeactivateEvents(window);
        notifyChildPortletsOfActivation(window, false);
      }
      else if (oldState.isNormal())
      {
        fireDeactivateEvents(window);
      }
    }
    else if (newState.isNormal())
    {
      oldState = window.getWindowState();
      if (oldState.isMinimized()) {
        fireActivateEvents(window, true);
      } else if (oldState.isMaximized()) {
        notifyChildPortletsOfActivation(window, false);
      }
    }
    else if (newState.isMaximized())
    {
      oldState = window.getWindowState();
      if (oldState.isMinimized())
      {
        fireActivateEvents(window, true);
        notifyChildPortletsOfDeactivation(window);
      }
      else if (oldState.isNormal())
      {
        notifyChildPortletsOfDeactivation(window);
      }
    }
  }
  
  public boolean isActive()
  {
    return this.active;
  }
  
  public void setActive(boolean active)
  {
    if (debug.ON) {
      debug.out("CHANGING ACTIVE STATE: " + getDefinitionLabel() + "[" + this.active + "] [" + active + "]");
    }
    this.active = active;
  }
  
  public boolean isHidden()
  {
    return this.hidden;
  }
  
  public void setHidden(boolean hidden)
  {
    this.hidden = hidden;
  }
  
  public boolean isDisplayed()
  {
    // An active page counts as displayed unless some ancestor control is suspended, for example an
    // inactive enclosing page after preRender.
    boolean displayed = isActive();
    if (displayed)
    {
      UIControl parent = this;
      while ((parent = parent.getParent()) != null) {
        if (parent.isSuspended()) {
          return false;
        }
      }
    }
    return displayed;
  }
  
  public boolean isDisplayedFull()
  {
    if (!isActive()) {
      return false;
    }
    return super.isDisplayedFull();
  }
  
  void setParentBookActive()
  {
    // With a book, the book marks this page active; otherwise the nearest enclosing page is
    // activated and the same step repeats from it, up the tree.
    Book parentBook = getBook();
    if (parentBook != null)
    {
      parentBook.setBookActive(this);
    }
    else
    {
      Page parentPage = getParentPage();
      if (parentPage != null)
      {
        parentPage.setActive(true);
        parentPage.setParentBookActive();
      }
    }
  }
  
  public void setParentBookRunUntilComplete()
  {
    Book parentBook = getBook();
    if (parentBook != null) {
      parentBook.setRunUntilComplete(this);
    }
  }
  
  public IPage getPageRecursive(String definitionLabel)
  {
    // A null label returns null without consulting the window list; the three lookups below follow
    // the same rule.
    if (definitionLabel == null) {
      return null;
    }
    return this.windowList.getPageRecursive(definitionLabel);
  }
  
  public IBook getBookRecursive(String definitionLabel)
  {
    if (definitionLabel == null) {
      return null;
    }
    return this.windowList.getBookRecursive(definitionLabel);
  }
  
  public IPortlet getPortletRecursive(String instanceLabel)
  {
    if (instanceLabel == null) {
      return null;
    }
    return this.windowList.getPortletRecursive(instanceLabel);
  }
  
  public List<IPortlet> getPortletsRecursive(String definitionLabel)
  {
    if (definitionLabel == null) {
      return null;
    }
    return this.windowList.getPortletsRecursive(definitionLabel);
  }
  
  public Layout getLayout()
  {
    Content content = getContent();
    Layout layout = (Layout)content.getChild(getChildCount() - 1);
    if ((debug.ON) && (layout == null)) {
      debug.out("LAYOUT is NULL!!!!!!!!");
    }
    return layout;
  }
  
  public void addWindow(IWindow window)
  {
    if (debug.ON) {
      debug.out("Adding Window: [" + window.getLabel() + "] title [" + window.getTitle() + "]");
    }
    this.windowList.addWindow(window);
  }
  
  public WindowList getWindowList()
  {
    return this.windowList;
  }
  
  public String toString()
  {
    return getTitle();
  }
  
  public PresentationContext getPresentationContext()
  {
    return new PagePresentationContext(this);
  }
  
  public BackingContext createBackingContext(HttpServletRequest request)
  {
    return new PageBackingContext(this);
  }
  
  public DiscContext getDiscContext()
  {
    DiscContext discContext = super.getDiscContext();
    // Assumes the cached presentation context is a PagePresentationContext, as
    // getPresentationContext builds. "updateable" comes from the EDIT capability check for this
    // page and the current servlet request.
    PagePresentationContext presContext = (PagePresentationContext)getCachedPresentationContext();
    discContext.addNonNullProperty("activeImage", presContext.getActiveImage());
    discContext.addNonNullProperty("inactiveImage", presContext.getInactiveImage());
    discContext.addNonNullProperty("rolloverImage", presContext.getRolloverImage());
    discContext.addNonNullProperty("updateable", 
    
      ContainerServicesFactory.getContainerServices().getNetUIxServices().isCapable(WindowCapabilities.EDIT, this, getContext().getServletRequest()));
    return discContext;
  }
  
  /**
   * Pages are labelled by their definition label.
   */
  public String getLabel()
  {
    return getDefinitionLabel();
  }
  
  public String getUniqueIdPrefix()
  {
    return "e_";
  }
  
  public String getActiveImage()
  {
    // Resolves the stored image name through the look and feel for the current context; the
    // inactive and rollover getters do the same.
    return LookAndFeel.findImagePath(this.activeImage, getContext());
  }
  
  public void setActiveImage(String activeImage)
  {
    this.activeImage = activeImage;
  }
  
  public String getInactiveImage()
  {
    return LookAndFeel.findImagePath(this.inactiveImage, getContext());
  }
  
  public void setInactiveImage(String inactiveImage)
  {
    this.inactiveImage = inactiveImage;
  }
  
  public String getRolloverImage()
  {
    return LookAndFeel.findImagePath(this.rolloverImage, getContext());
  }
  
  public void setRolloverImage(String rolloverImage)
  {
    this.rolloverImage = rolloverImage;
  }
  
  public void setPublic(boolean _public) {}
}
