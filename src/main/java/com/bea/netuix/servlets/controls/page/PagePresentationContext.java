/*
 * Exposes a Page control's state to rendering JSPs by casting the wrapped control to Page and
 * delegating each query. Tree lookups ask the page for a book, page or portlets by label and
 * return the found control's cached presentation context, or null or empty when nothing is found.
 * The child-window list is built only for controls that pass ensureControlNotPruned and only from
 * windows entitled for the control's current servlet request. The class name serves both as the
 * key this context is stored under and as the key the static request lookup reads.
 */
package com.bea.netuix.servlets.controls.page;

import com.bea.netuix.servlets.controls.ControlContext;
import com.bea.netuix.servlets.controls.EntitledUIControl;
import com.bea.netuix.servlets.controls.portlet.IPortlet;
import com.bea.netuix.servlets.controls.portlet.Portlet;
import com.bea.netuix.servlets.controls.portlet.PortletPresentationContext;
import com.bea.netuix.servlets.controls.window.IWindow;
import com.bea.netuix.servlets.controls.window.WindowCapabilities;
import com.bea.netuix.servlets.controls.window.WindowPresentationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Provides an interface for accessing information about the presentation
 * actions of a UIControl. Presentation context's are used by skeleton control
 * jsps and subsequently the content jsps they use.
 * 
 */
public class PagePresentationContext extends WindowPresentationContext {
    protected static final String CLASS_NAME = PagePresentationContext.class.getName();

    /** @exclude */

    protected PagePresentationContext(Page page) {
        super(page);
    }

    public boolean isHidden() {
        return ((Page) getControl()).isHidden();
    }

    public boolean isActive() {
        return ((Page) getControl()).isActive();
    }

    // Visible only if the control is visible and may be viewed
    public boolean isVisible() {
        // Both conditions must hold: the control's own visibility flag and the VIEW capability.
        return getControl().isVisible()
                && ((EntitledUIControl) getControl()).isCapable(WindowCapabilities.VIEW);
    }

    public boolean isDisplayed() {
        return ((Page) getControl()).isDisplayed();
    }

    /**
     * <p>
     * Get the page label.
     * </p>
     * 
     * @return the definition label of the page.
     */

    public String getLabel() {
        // The label offered to JSPs is the definition label, not an instance label.
        return getDefinitionLabel();
    }

    public List getWindowPresentationContexts() {
        // A true result from ensureControlNotPruned yields an empty list, so no request or child
        // windows are touched.
        if (ensureControlNotPruned(getControl())) return Collections.EMPTY_LIST;
        // The request comes from the control's own context, so entitlement is checked against the
        // request that built the control tree.
        HttpServletRequest request = getControl().getContext().getServletRequest();
        List<IWindow> windows = ((Page) getControl()).getEntitledChildWindows(request);
        if (windows != null) {
            ArrayList backingContexts = new ArrayList(windows.size());
            for (int i = 0; i < windows.size(); i++) {
                // Keeps the entitled child windows' order and collects each window's cached
                // presentation context, wrapped unmodifiable.
                backingContexts.add(windows.get(i).getCachedPresentationContext());
            }
            return Collections.unmodifiableList(backingContexts);
        } else {
            return Collections.EMPTY_LIST;
        }
    }

    public String getActiveImage() {
        return ((Page) getControl()).getActiveImage();
    }

    public String getInactiveImage() {
        return ((Page) getControl()).getInactiveImage();
    }

    public String getRolloverImage() {
        return ((Page) getControl()).getRolloverImage();
    }

    public BookPresentationContext getBookPresentationContextRecursive(String definitionLabel) {
        IBook book = ((Page) getControl()).getBookRecursive(definitionLabel);
        if (book != null) {
            return (BookPresentationContext) book.getCachedPresentationContext();
        } else {
            return null;
        }
    }

    public PagePresentationContext getPagePresentationContextRecursive(String definitionLabel) {
        IPage page = ((Page) getControl()).getPageRecursive(definitionLabel);
        if (page != null)
            return (PagePresentationContext) page.getCachedPresentationContext();
        else
            return null;
    }

    public PortletPresentationContext getPortletPresentationContextRecursive(String label) {
        IPortlet portlet = ((Page) getControl()).getPortletRecursive(label);
        if (portlet != null)
            return (PortletPresentationContext) portlet.getCachedPresentationContext();
        else
            return null;
    }

    /**
     * Converts each portlet found in the page's subtree to its cached presentation context, giving
     * an array in the same order as the portlet list, or an empty array when the list is null.
     */
    public PortletPresentationContext[] getPortletsPresentationContextRecursive(
            String definitionLabel) {
        List portlets = ((Page) getControl()).getPortletsRecursive(definitionLabel);
        if (portlets != null) {
            PortletPresentationContext[] portletPresentationContexts = new PortletPresentationContext[portlets
                    .size()];
            for (int i = 0; i < portlets.size(); i++) {
                // Each list entry is cast to Portlet before its context is read.
                portletPresentationContexts[i] = (PortletPresentationContext) ((Portlet) portlets
                        .get(i)).getCachedPresentationContext();
            }
            return portletPresentationContexts;
        } else {
            return new PortletPresentationContext[0];
        }
    }

    public BookPresentationContext getParentBookPresentationContext() {
        // Returns null when the page has no enclosing book.
        Book book = ((Page) getControl()).getBook();
        if (book != null) {
            return (BookPresentationContext) book.getCachedPresentationContext();
        } else {
            return null;
        }
    }

    /** @exclude */

    protected String getContextKey() {
        // Matches the key used by getPagePresentationContext, so the static lookup finds contexts
        // stored under this key.
        return CLASS_NAME;
    }

    /** @exclude */

    public static PagePresentationContext getPagePresentationContext(HttpServletRequest request) {
        // Reads the context stored in the request under the class name and casts it; the cast
        // fails if another type was stored under that key.
        return (PagePresentationContext) ControlContext.getContextFromRequest(CLASS_NAME, request);
    }
}
