package com.bea.netuix.servlets.controls.application.backing;

import com.bea.netuix.application.identifier.LookAndFeelDefinitionId;
import com.bea.netuix.nf.LifecycleStage;
import com.bea.netuix.nf.LifecycleStageFilter;
import com.bea.netuix.servlets.controls.BackingContext;
import com.bea.netuix.servlets.controls.ControlContext;
import com.bea.netuix.servlets.controls.ajax.AjaxHelper;
import com.bea.netuix.servlets.controls.application.Desktop;
import com.bea.netuix.servlets.controls.application.Footer;
import com.bea.netuix.servlets.controls.application.Header;
import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.controls.application.MetaData;
import com.bea.netuix.servlets.controls.page.Book;
import com.bea.netuix.servlets.controls.page.BookBackingContext;
import com.bea.netuix.servlets.controls.page.IBook;
import com.bea.netuix.servlets.controls.page.IPage;
import com.bea.netuix.servlets.controls.page.Page;
import com.bea.netuix.servlets.controls.page.PageBackingContext;
import com.bea.netuix.servlets.controls.portlet.IPortlet;
import com.bea.netuix.servlets.controls.portlet.backing.PortletBackingContext;
import com.bea.netuix.servlets.controls.window.IWindow;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * This class enables interactions with a Desktop.
 */
public class DesktopBackingContext extends BackingContext {

  /**
   * Key under which the desktop context is bound in the request; getDesktopBackingContext reads it
   * back with this exact value.
   */
  protected static final String CLASS_NAME = DesktopBackingContext.class.getName();

  /**
   * Constant names double as the stored string form: setAsyncMode stores toString() and
   * getAsyncMode maps back with valueOf, so renaming a constant breaks values already held by the
   * Desktop.
   */
  public enum AsyncModeType {
    enabled, disabled, compat_9_2
  }

  /**
   * Shared filter that limits setAsyncMode to the INIT lifecycle stage.
   */
  private static final LifecycleStageFilter isAtInitLifecycle = new LifecycleStageFilter.IsAtLifecycleStageFilter(LifecycleStage.INIT);
  
  /**
   * Constructs a DesktopBackingContext for the Desktop.
   * 
   * @param desktop the Desktop to construct this backing context around.
   */
  public DesktopBackingContext(Desktop desktop) {
    super(desktop);
  }

  /**
   * Returns the DesktopBackingContext bound to the request, or null if it does not exist.
   * 
   * @param request the HttpServletRequest
   * @return the DesktopBackingContext bound to the request, or null if it does not exist.
   */
  public static DesktopBackingContext getDesktopBackingContext(HttpServletRequest request) {
    // The cast throws ClassCastException if anything other than a DesktopBackingContext is bound
    // under CLASS_NAME.
    return (DesktopBackingContext) ControlContext.getContextFromRequest(CLASS_NAME, request);
  }

  /**
   * Get the instance of the Book found
   * 
   * @return the instance of the Book found or null when no Book is defined or found
   */
  public BookBackingContext getBookBackingContext() {
    Book book = ((Desktop) getControl()).getBook();
    if (book != null) {
      HttpServletRequest request = getControl().getContext().getServletRequest();
      // Backing contexts are resolved against the request of this desktop's own control context,
      // not one supplied by the caller.
      return (BookBackingContext) book.getBackingContext(request);
    }
    return null;
  }

  /**
   * Returns the BookBackingContext recursively retrieved based on the definitionLabel passed.
   * 
   * @param definitionLabel definitionLabel of the BookBackingContext to be returned
   * @return the BookBackingContext returned based on the definitionLabel passed or null when no 
   * Book is defined or found for the definitionLabel
   */
  public BookBackingContext getBookBackingContextRecursive(String definitionLabel) {
    IBook book = ((Desktop) getControl()).getBookRecursive(definitionLabel);
    if (book != null) {
      HttpServletRequest request = getControl().getContext().getServletRequest();
      return (BookBackingContext) book.getBackingContext(request);
    }
    return null;
  }

  /**
   * Returns the limited number of BookBackingContext recursively retrieved that match the given 
   * MetaData. The number of items returned will never exceed the given un-zero positive limit.
   *
   * @param metas MetaData to filter on
   * @param limit the upper limit on the size of the returned set
   * @return array containing  BookBackingContext matching the given MetaData. Returns empty 
   * array (never null) when limit = 0 or no Book is defined or found for the MetaData.
   */
  public BookBackingContext[] getBookBackingContextsByMeta(MetaData[] metas, int limit) {
    // The limit is applied only by getBooksByMeta; the list it returns is copied whole, so the
    // array size is exactly the list size.
    List<IWindow> books = ((Desktop) getControl()).getBooksByMeta(metas, limit);
    if (books != null) {
      HttpServletRequest request = getControl().getContext().getServletRequest();
      BookBackingContext[] bookBackingContexts = new BookBackingContext[books.size()];
      for (int i=0;i<books.size();i++) {
        // Every window in the list must yield a BookBackingContext, otherwise the cast throws
        // ClassCastException.
        bookBackingContexts[i] = (BookBackingContext) books.get(i).getBackingContext(request);
      }
      return bookBackingContexts;
    }
    // A null list maps to a new empty array so callers never receive null; an empty list gives a
    // zero-length array above as well.
    return new BookBackingContext[0];
  }

  /**
   * Returns the limited number of PageBackingContext recursively retrieved that match the given 
   * MetaData. The number of items returned will never exceed the given un-zero positive limit.
   * 
   * <p><strong>NOTE</strong>: This method is expensive, lazy-loads all non-placed pages, and 
   * should therefore be used with caution.</p>
   * 
   * @param metas MetaData to filter on
   * @param limit the upper limit on the size of the returned set
   * @return array containing the PageBackingContext matching the given MetaData. Returns empty 
   * array (never null) when limit = 0 or no Page is defined or found for the MetaData.
   */
  public PageBackingContext[] getPageBackingContextsByMeta(MetaData[] metas, int limit) {
    // Same contract as getBookBackingContextsByMeta: size follows the returned list, and each
    // window must yield a PageBackingContext.
    List<IWindow> pages = ((Desktop) getControl()).getPagesByMeta(metas, limit);
    if (pages != null) {
      HttpServletRequest request = getControl().getContext().getServletRequest();
      PageBackingContext[] pageBackingContexts = new PageBackingContext[pages.size()];
      for (int i=0;i<pages.size();i++) {
        pageBackingContexts[i] = (PageBackingContext) pages.get(i).getBackingContext(request);
      }
      return pageBackingContexts;
    }
    return new PageBackingContext[0];
  }

  /**
   * Returns the limited number of PortletBackingContext recursively retrieved that match the given 
   * MetaData. The number of items returned will never exceed the given un-zero positive limit.
   * 
   * <p><strong>NOTE</strong>: This method is expensive, lazy-loads all non-placed pages, and 
   * should therefore be used with caution.</p>
   * 
   * @param metas MetaData to filter on
   * @param limit the upper limit on the size of the returned set
   * @return array containing the PortletBackingContext matching the given MetaData. Returns 
   * empty array (never null) when limit = 0 or no PortletBackingContext is defined or found for 
   * the MetaData.
   */
  public PortletBackingContext[] getPortletBackingContextsByMeta(
    MetaData[] metas, 
    int limit
  ) {
    // Same contract as getBookBackingContextsByMeta: size follows the returned list, and each
    // window must yield a PortletBackingContext.
    List<IWindow> portlets = ((Desktop) getControl()).getPortletsByMeta(metas, limit);
    if (portlets != null) {
      HttpServletRequest request = getControl().getContext().getServletRequest();
      PortletBackingContext[] portletBackingContexts = new PortletBackingContext[portlets.size()];
      for (int i=0;i<portlets.size();i++) {
        portletBackingContexts[i] = (PortletBackingContext) portlets.get(i).getBackingContext(
          request);
      }
      return portletBackingContexts;
    }
    return new PortletBackingContext[0];
  }

  /**
   * Returns the PageBackingContext recursively retrieved based on the definitionLabel passed.
   * 
   * <p><strong>NOTE</strong>: This method is expensive, lazy-loads all non-placed pages, and should 
   * therefore be used with caution.</p>
   *
   * @param definitionLabel definitionLabel of the PageBackingContext to be returned
   * @return the PageBackingContext returned based on the definitionLabel passed 
   * or null when no Page is defined or found for the definitionLabel
   */
  public PageBackingContext getPageBackingContextRecursive(String definitionLabel) {
    IPage page = ((Desktop) getControl()).getPageRecursive(definitionLabel);
    if (page != null) {
      HttpServletRequest request = getControl().getContext().getServletRequest();
      return (PageBackingContext) page.getBackingContext(request);
    }
    return null;
  }

  /**
   * Returns the PortletBackingContext recursively retrieved based on the instance label passed.
   * 
   * <p><strong>NOTE</strong>: This method is expensive, lazy-loads all non-placed pages, and 
   * should therefore be used with caution.</p>
   *
   * @param instanceLabel instanceLabel of the PortletBackingContext to be returned
   * @return the PortletBackingContext returned based on the instanceLabel passed or null 
   * when no portlet is defined or found for the instanceLabel
   */
  public PortletBackingContext getPortletBackingContextRecursive(String instanceLabel) {
    IPortlet portlet = ((Desktop) getControl()).getPortletRecursive(instanceLabel);
    if (portlet != null) {
      HttpServletRequest request = getControl().getContext().getServletRequest();
      return (PortletBackingContext) portlet.getBackingContext(request);
    }
    return null;
  }

  /**
   * Returns all PortletBackingContext recursively retrieved based on the definitionLabel passed.
   * 
   * <p><strong>NOTE</strong>: This method is expensive, lazy-loads all non-placed pages, and 
   * should therefore be used with caution.</p>
   * 
   * @param definitionLabel definitionLabel of the PortletBackingContext's to be returned
   * @return the PortletBackingContext's returned based on the definitionLabel passed or an 
   * empty array when no PortletBackingContext is defined or found for the definitionLabel
   */
  public PortletBackingContext[] getPortletsBackingContextRecursive(String definitionLabel) {
    // No limit is passed here; the array holds one entry per portlet in the returned list, and
    // each must yield a PortletBackingContext.
    List<IPortlet> portlets = ((Desktop) getControl()).getPortletsRecursive(definitionLabel);
    if (portlets != null) {
      HttpServletRequest request = getControl().getContext().getServletRequest();
      PortletBackingContext[] portletBackingContexts = new PortletBackingContext[portlets.size()];
      for (int i=0;i<portlets.size();i++) {
        portletBackingContexts[i] = (PortletBackingContext) portlets.get(i).getBackingContext(
          request);
      }
      return portletBackingContexts;
    }
    return new PortletBackingContext[0];
  }

  /** 
   * Returns a HeaderBackingContext used to interact with the Header of the Desktop.
   * 
   * @return the HeaderBackingContext of the Header, or null if the Desktop has no Header
   */
  public HeaderBackingContext getHeaderBackingContextRecursive() {
    Header header = ((Desktop) getControl()).getHeader();
    if (header != null) {
      // Header and footer contexts are looked up without the request, unlike the window lookups
      // above.
      return (HeaderBackingContext) header.getBackingContext(null);
    }

    return null;
  }

  /** 
   * Returns a FooterBackingContext used to interact with the Footer of the Desktop.
   * 
   * @return the FooterBackingContext of the Footer, or null if the Desktop has no Footer
   */
  public FooterBackingContext getFooterBackingContextRecursive() {
    Footer footer = ((Desktop) getControl()).getFooter();
    if (footer != null) {
      return (FooterBackingContext) footer.getBackingContext(null);
    }

    return null;
  }

  /**
   * Returns the PageBackingContext bound to the displayed page.
   *
   * @return the PageBackingContext bound to the displayed page, null if a displayed Page 
   * does not exist.
   */
  public PageBackingContext getDisplayedPageBackingContext() {
    Page page = ((Desktop) getControl()).getDisplayedPage();
    if (page != null) {
      HttpServletRequest request = getControl().getContext().getServletRequest();
      return (PageBackingContext) page.getBackingContext(request);
    }
    return null;
  }

  /**
   * Return the title of Desktop.
   * 
   * @return the title of the Desktop.
   */
  public String getTitle() {
    return ((Desktop) getControl()).getTitle();
  }

  /**
   * Set the title of the Desktop object.
   * 
   * @param title the title to set as Desktop.getTitle()
   */
  public void setTitle(String title) {
    ((Desktop) getControl()).setTitle(title);
  }

  /**
   * Return the definitionLabel of the Desktop object.
   * 
   * @return the definitionLabel of the Desktop object Desktop.getDefinitionLabel()
   */
  public String getDefinitionLabel() {
    return ((Desktop) getControl()).getDefinitionLabel();
  }

  /**
   * Return the LAF definition id of the Desktop object.
   *
   * @return the LookAndFeelDefinitionId of the Desktop object LookAndFeel.getDefinitionId().
   */
  public LookAndFeelDefinitionId getLookAndFeelDefinitionId() {
    LookAndFeel laf = ((Desktop) getControl()).getLookAndFeel();
    if (laf != null && laf.getDefinitionId() != null) {
      // The definition id is held as a string; parseInt throws NumberFormatException unless it is
      // a decimal integer, so "42" gives 42.
      return LookAndFeelDefinitionId.createLookAndFeelDefinitionId(
        Integer.parseInt(laf.getDefinitionId())
      );
    }
    // Null when there is no look and feel or it carries no definition id.
    return null;
  }

  /**
   * Return the definition label of the Desktop object.
   * 
   * @return the definition label of the Desktop object LookAndFeel.getDefinitionLabel().
   */
  public String getLookAndFeelDefinitionLabel() {
    LookAndFeel laf = ((Desktop) getControl()).getLookAndFeel();
    if (laf != null) {
      return laf.getDefinitionLabel();
    }
    return null;
  }

  /**
   * Return the async mode.
   *   
   * @return the async mode setting
   */
  public AsyncModeType getAsyncMode() {
    // valueOf needs an exact, case-sensitive match such as "compat_9_2"; a null mode throws
    // NullPointerException and any other string throws IllegalArgumentException.
    return AsyncModeType.valueOf(((Desktop) getControl()).getAsyncMode());
  }
   
  /**
   * Set the async mode for use at runtime. Calling with a null value for async mode will issue 
   * an UnsupportedOperationException. This API may only be called during the lifecycle stage 
   * INIT.
   *
   * @param asyncMode the async mode setting
   */
  public void setAsyncMode(AsyncModeType asyncMode) {
    // Checked before the lifecycle test, so a null argument fails with
    // UnsupportedOperationException even outside INIT.
    if (asyncMode == null) {
      throw new UnsupportedOperationException("async mode cannot be null");
    }
    // Throws unless the current stage is INIT; the string names this operation for the check.
    ensureCurrentLifecycleStageLegalForOperation(
      "setAsyncMode(com.bea.netuix.servlets.controls.application.backing.DesktopBackingContext.AsyncModeType)", 
      isAtInitLifecycle
    );
    // Asking for the mode already in effect returns early, so no redirect is sent.
    String currentAsyncMode = ((Desktop) getControl()).getAsyncMode();
    if (asyncMode.toString().equals(currentAsyncMode)) {
      return;
    }
    // The redirect is requested with the new mode before the Desktop is updated; both use the enum
    // constant name.
    AjaxHelper.sendRedirect(this.getControl(), asyncMode.toString());
    ((Desktop) getControl()).setAsyncMode(asyncMode.toString());
  }

  /**
   * Return if the async mode is enabled.
   * 
   * @return returns if the async mode is enabled
   */
  public boolean isAsyncModeEnabled() {
    return ((Desktop) getControl()).isAsyncModeEnabled();    
  }
  
  /**
   * Return if the async mode is disabled.
   * 
   * @return returns if async mode is disabled
   */
  public boolean isAsyncModeDisabled() {
    return ((Desktop) getControl()).isAsyncModeDisabled();    
  }

  /**
   * Return if DISC is enabled. 
   * 
   * @return returns if DISC is enabled
   */
  public boolean isDiscEnabled() {
    return ((Desktop) getControl()).isDiscEnabled();    
  }  
  
  /**
   * Return if DVT is enabled. 
   * 
   * @return returns if DVT is enabled
   */
  public boolean isDvtEnabled() {
    return ((Desktop) getControl()).isDvtEnabled();    
  }
}
