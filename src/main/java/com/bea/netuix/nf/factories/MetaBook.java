/*
 * Meta node for a Book control that also holds the list of pages beneath it and answers label, id
 * and definition lookups by delegating to that PageList. init reads the defaultPage property,
 * creates a PrunedBook tied to the parent page's control, and classifies the book by its parent:
 * nested in another book, at top level with no parent page, or added as a window to an ordinary
 * parent page. getUIControl creates the same PrunedBook lazily if init has not yet done so.
 */
package com.bea.netuix.nf.factories;

import com.bea.netuix.servlets.controls.page.Book;
import com.bea.netuix.servlets.controls.page.IBook;
import com.bea.netuix.servlets.controls.page.IPage;
import com.bea.netuix.servlets.controls.page.PageBackingContext;
import com.bea.netuix.servlets.controls.page.PageList;
import com.bea.netuix.servlets.controls.page.PrunedBook;
import com.bea.netuix.servlets.controls.portlet.IPortlet;
import com.bea.netuix.servlets.controls.window.IWindow;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class MetaBook extends MetaPage
{
  private static final String DEFAULT_PAGE_ATTRIBUTE = "defaultPage";
  /**
   * Set by init when the parent page node is itself a MetaBook.
   */
  private boolean isLikePage;
  /**
   * Set by init when there is no parent page.
   */
  private boolean isDesktopBook;
  /**
   * Pages registered through addPage; every page lookup reads this list.
   */
  private PageList pageList = new PageList(10);
  private String defaultPage;
  PrunedBook prunedBook;
  MetaBook parentBook;

  public MetaBook()
  {
    super(Book.class);
  }

  /**
   * super.init runs first; the PrunedBook is made here only if getUIControl has not already
   * created it.
   */
  public void init()
  {
    super.init();

    this.defaultPage = getPropertyValue("defaultPage");

    MetaPage parentPageBook = getParentPage();

    if (this.prunedBook == null) {
      if (parentPageBook != null)
        this.prunedBook = new PrunedBook(this, parentPageBook.getPageControl());
      else {
        this.prunedBook = new PrunedBook(this, null);
      }
    }

    if ((parentPageBook != null) && ((parentPageBook instanceof MetaBook)))
    {
      this.isLikePage = true;
      this.parentBook = ((MetaBook)parentPageBook);
    }
    else if (parentPageBook == null)
    {
      this.isDesktopBook = true;
    }
    else
    {
      // A book under an ordinary page is added to that page as a window, while nested and
      // top-level books are not.
      parentPageBook.addWindow(getBookControl());
    }
  }

  public void addPage(IPage page)
  {
    this.pageList.addPage(page);
  }

  public IPage getFirstDisplayedPage()
  {
    if (this.pageList != null) {
      return this.pageList.getFirstDisplayedPage();
    }
    return null;
  }

  public int getPageCount()
  {
    if (this.pageList != null) {
      return this.pageList.getSize();
    }
    return 0;
  }

  public boolean isContained()
  {
    MetaWindow containerParent = getContainerParent();

    // True only when the nearest MetaWindow ancestor exists and is neither a MetaBook nor a
    // MetaPage.
    return (containerParent != null) && (!(containerParent instanceof MetaBook)) && (!(containerParent instanceof MetaPage)) && ((containerParent instanceof MetaWindow));
  }

  /**
   * Walks up the parents and returns the first MetaWindow; it returns null when the loop reaches a
   * node with no parent.
   */
  public MetaWindow getContainerParent()
  {
    MetaUIControl parent = null;
    MetaUIControl child = this;
    while ((parent = child.getParent()) != null) {
      if ((parent instanceof MetaWindow)) {
        return (MetaWindow)parent;
      }
      child = parent;
    }
    return (MetaWindow)parent;
  }

  public boolean isDesktopBook() {
    return this.isDesktopBook;
  }

  public boolean isLikePage() {
    return this.isLikePage;
  }

  public IPage getPageByInstanceId(String _instanceId)
  {
    return this.pageList.getPageByInstanceId(_instanceId);
  }

  public IPage getPageByUnqiueId(String _uniqueId) {
    return this.pageList.getPageByUnqiueId(_uniqueId);
  }

  public String getDefaultPage() {
    return this.defaultPage;
  }

  public IPage getPageByDefinitionLabel(String _definitionLabel)
  {
    return this.pageList.getPageByDefinitionLabel(_definitionLabel); } 
  public List<PageBackingContext> getPageBackingContexts(HttpServletRequest request) { return this.pageList.getPageBackingContexts(request); } 
  public List<PageBackingContext> getEntitledPageBackingContexts(HttpServletRequest request) { return this.pageList.getEntitledPageBackingContexts(request); } 
  /**
   * The recursive lookups return null for a null label.
   */
  public IPage getPageRecursive(String label) {
    if ((label != null) && (this.pageList != null)) {
      return this.pageList.getPageRecursive(label);
    }
    return null;
  }

  public IBook getBookRecursive(String label) {
    if ((label != null) && (this.pageList != null)) {
      return this.pageList.getBookRecursive(label);
    }
    return null;
  }

  public IPortlet getPortletRecursive(String label) {
    if ((label != null) && (this.pageList != null)) {
      return this.pageList.getPortletRecursive(label);
    }
    return null;
  }

  public List<IPortlet> getPortletsRecursive(String definitionLabel) {
    if ((definitionLabel != null) && (this.pageList != null)) {
      return this.pageList.getPortletsRecursive(definitionLabel);
    }
    return null;
  }

  public String getUniqueIdPrefix()
  {
    return "k_";
  }

  /**
   * When there is a parent page, the PrunedBook is built with that page's control; otherwise it is
   * built with null.
   */
  public IWindow getUIControl()
  {
    if (this.prunedBook == null) {
      MetaPage _parentPage = getParentPage();
      if (_parentPage != null)
        this.prunedBook = new PrunedBook(this, _parentPage.getPageControl());
      else {
        this.prunedBook = new PrunedBook(this, null);
      }
    }

    return this.prunedBook;
  }

  /**
   * getUIControl returns the PrunedBook field, so the cast holds.
   */
  public PrunedBook getBookControl() {
    return (PrunedBook)getUIControl();
  }
}
