/*
 * Gives backing code a view of a Page that reads and changes its active, hidden and image settings
 * and reaches related pages, books and portlets. Most accessors first call ensureControlNotPruned
 * and return null, false or nothing when it reports true, so the underlying Page is reached only
 * when that check passes. Navigation methods find the related control through the page and return
 * that control's own backing context, built from the request this context holds. The static lookup
 * fetches the context stored in the request under this class's name.
 */
package com.bea.netuix.servlets.controls.page;

import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.controls.BackingContext;
import com.bea.netuix.servlets.controls.ControlContext;
import com.bea.netuix.servlets.controls.portlet.IPortlet;
import com.bea.netuix.servlets.controls.portlet.backing.PortletBackingContext;
import com.bea.netuix.servlets.controls.window.IWindow;
import com.bea.netuix.servlets.controls.window.backing.WindowBackingContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Gives access to Page information and to change data held in the Page.
 *
 * @see com.bea.netuix.servlets.controls.page.Page
 * @see com.bea.netuix.servlets.controls.page.IPage
 */
public class PageBackingContext extends WindowBackingContext {
    protected static final String CLASS_NAME = PageBackingContext.class.getName();

    public PageBackingContext(IPage page) {
        super(page);
    }

    public PageBackingContext(IPage page, HttpServletRequest request) {
        super(page, request);
    }

    public String getLabel() {
        return getIPage().getLabel();
    }

    public BookBackingContext getParentBookBackingContext() {
        BookBackingContext bookBackingContext = null;

        // Returns null when the page sits in no book.
        IBook parentBook = getIPage().getBook();

        if (parentBook != null) {
            bookBackingContext = (BookBackingContext) parentBook.getBackingContext(request);
        }

        return bookBackingContext;
    }

    public String getMarkupName() {
        if (ensureControlNotPruned(getControl())) {
            return null;
        }
        return getPage().getMarkupName();
    }

    public String getMarkupType() {
        return getIPage().getMarkupType();
    }

    public PageBackingContext getParentPageBackingContext() {
        PageBackingContext pageBackingContext = null;
        // Null when no page encloses this one, per Page.getParentPage.
        IPage parentPage = getIPage().getParentPage();
        if (parentPage != null) {
            pageBackingContext = (PageBackingContext)parentPage.getBackingContext(request);
        }

        return pageBackingContext;
    }

    public boolean isActive() {
        if (ensureControlNotPruned(getControl())) {
            return false;
        }
        return getPage().isActive();
    }

    public boolean isHidden() {
        if (ensureControlNotPruned(getControl())) {
            return false;
        }
        return getIPage().isHidden();
    }

    public void setActive(boolean active) {
        if (ensureControlNotPruned(getControl())) {
            return;
        }
        getPage().setActive(active);
    }

    public void setHidden(boolean hidden) {
        if (ensureControlNotPruned(getControl())) {
            return;
        }
        getPage().setHidden(hidden);
    }

    /**
     * Reads the context registered in the request under CLASS_NAME; the cast assumes whatever is
     * stored there is a PageBackingContext.
     */
    public static PageBackingContext getPageBackingContext(HttpServletRequest request) {
        return (PageBackingContext)ControlContext.getContextFromRequest(CLASS_NAME, request);
    }

    public String getActiveImage() {
        if (ensureControlNotPruned(getControl())) {
            return null;
        }
        return getPage().getActiveImage();
    }

    public void setActiveImage(String activeImage) {
        if (ensureControlNotPruned(getControl())) {
            return;
        }
        getPage().setActiveImage(activeImage);
    }

    public String getInactiveImage() {
        if (ensureControlNotPruned(getControl())) {
            return null;
        }
        return getPage().getInactiveImage();
    }

    public void setInactiveImage(String inactiveImage) {
        if (ensureControlNotPruned(getControl())) {
            return;
        }
        getPage().setInactiveImage(inactiveImage);
    }

    public String getRolloverImage() {
        if (ensureControlNotPruned(getControl())) {
            return null;
        }
        return getPage().getRolloverImage();
    }

    public void setRolloverImage(String rolloverImage) {
        if (ensureControlNotPruned(getControl())) {
            return;
        }
        getPage().setRolloverImage(rolloverImage);
    }

    public boolean isDisplayed() {
        if (ensureControlNotPruned(getControl())) {
            return false;
        }
        return isDisplayed(getPage());
    }

    // A page is displayed only if it and every enclosing page are active and visible.
    private boolean isDisplayed(Page page) {
        // Stops at the first inactive or invisible page. Otherwise it finds the nearest enclosing
        // Page, skipping books and other controls, and recurses. For example, an active visible
        // page in a book on an inactive page returns false.
        boolean pageIsDisplayed = page.isActive() && page.isVisible();

        if (!pageIsDisplayed) return false;
        UIControl currentAncestor = page.getParent();
        Page ancestorPage = null;
        while (currentAncestor != null) {
            if (currentAncestor instanceof Page) {
                ancestorPage = (Page)currentAncestor;
                break;
            }
            currentAncestor = currentAncestor.getParent();
        }
        if (ancestorPage != null) {
            pageIsDisplayed = pageIsDisplayed && isDisplayed(ancestorPage);
        }
        return pageIsDisplayed;

    }

    public List getWindowBackingContexts() {
        // Builds the list in the same order as the entitled child windows and wraps it read-only;
        // a null window list gives the shared empty list.
        List<IWindow> windows = getIPage().getEntitledChildWindows(request);
        if (windows != null) {
            ArrayList<BackingContext> backingContexts =
                new ArrayList<BackingContext>(windows.size());
            for (int i = 0; i < windows.size(); i++) {
                backingContexts.add(windows.get(i).getBackingContext(request));
            }
            return Collections.unmodifiableList(backingContexts);
        } else {
            return Collections.EMPTY_LIST;
        }
    }


    public BookBackingContext getBookBackingContextRecursive(String definitionLabel) {
        IBook book = getIPage().getBookRecursive(definitionLabel);
        if (book != null) {
            return ((BookBackingContext)book.getBackingContext(request));
        } else {
            return null;
        }
    }

    public PageBackingContext getPageBackingContextRecursive(String definitionLabel) {
        IPage page = getIPage().getPageRecursive(definitionLabel);
        if (page != null) {
            return ((PageBackingContext)page.getBackingContext(request));
        } else {
            return null;
        }
    }

    public PortletBackingContext getPortletBackingContextRecursive(String instanceLabel) {
        IPortlet portlet = getIPage().getPortletRecursive(instanceLabel);
        if (portlet != null) {
            return ((PortletBackingContext)portlet.getBackingContext(request));
        }
        else {
            return null;
        }
    }

    public PortletBackingContext[] getPortletsBackingContextRecursive(String definitionLabel) {
        // A null list, as Page returns for a null label, gives an empty array, so callers never
        // get null.
        List<IPortlet> portlets = getIPage().getPortletsRecursive(definitionLabel);
        if (portlets != null) {
            PortletBackingContext[] portletBackingContexts =
                    new PortletBackingContext[portlets.size()];
            for (int i = 0; i < portlets.size(); i++) {
                portletBackingContexts[i] =
                    (PortletBackingContext) portlets.get(i).getBackingContext(request);
            }
            return portletBackingContexts;
        } else {
            return new PortletBackingContext[0];
        }
    }


    /**
     * Casts to the interface; getPage casts to the concrete class and throws ClassCastException if
     * the control is not a Page.
     */
    private IPage getIPage() {
        return ((IPage)getControl());
    }

    private Page getPage() {
        return (Page)getControl();
    }
}
