/*
 * Keeps a page container's child pages in order in a growable array and answers lookups,
 * activation and rendering-context queries over them. Pages are appended with addPage and removed
 * by label, and each removal compacts the array so indexes stay dense. Most queries walk the first
 * size slots and skip null entries. Recursive lookups search each child page and then descend into
 * it before moving to the next. The setActive overloads share the activation state of the
 * children: they mark at most the matching pages active and every other child inactive.
 */
package com.bea.netuix.servlets.controls.page;

import com.bea.netuix.servlets.controls.portlet.IPortlet;
import com.bea.netuix.servlets.controls.window.WindowCapabilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * @exclude
 */
public class PageList implements Serializable {
    /**
     * Backing array in insertion order; its length can exceed size after growth, and the unused
     * tail slots stay null.
     */
    private IPage[] pages;

    /**
     * Count of pages added minus pages removed; after any removal it equals pages.length because
     * trimToSize drops every null slot.
     */
    private int size;

    public PageList(int size) {
        pages = new IPage[size];
    }

    public final void addPage(IPage page) {
        // Grows the array only when it is full, so a PageList(0) gets room for five pages on its
        // first add.
        ensureCapacity(size + 1);
        pages[size++] = page;
    }

    /**
     * Removes only the first page whose label matches; a null label or no match leaves the list
     * unchanged.
     */
    public final void removePage(String label) {
        if (label != null) {
            for (int i = 0; i < size; i++) {
                if ((this.pages[i] != null) && label.equals(this.pages[i].getLabel())) {
                    pages[i] = null;
                    size--;
                    // Compacts the array so the gap left by the removed page disappears and later
                    // pages move one index earlier, keeping getPageLocation indexes usable by
                    // move.
                    trimToSize();
                    break;
                }
            }
        }
    }

    public final int getSize() {
        return size;
    }

    private void ensureCapacity(int minCapacity) {
        if (minCapacity > pages.length) {
            IPage[] oldPages = pages;
            // Adds four spare slots beyond the request, e.g. a full array of 5 grows to 10 when
            // the sixth page is added.
            pages = new IPage[minCapacity + 4];
            System.arraycopy(oldPages, 0, pages, 0, oldPages.length);
            oldPages = null;
        }
    }

    /**
     * Builds an array sized to the count of non-null slots and copies them in their existing
     * order, dropping both the removed entry and any spare capacity.
     */
    private void trimToSize() {
        int newLength = 0;
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) newLength++;
        }
        IPage[] newPages = new IPage[newLength];
        int j = 0;
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) newPages[j++] = pages[i];
        }
        pages = newPages;
    }

    public final List<PageBackingContext> getPageBackingContexts(
            HttpServletRequest request) {
        // Returns an empty list when no pages are held; otherwise an unmodifiable list of each
        // page's backing context for this request.
        if (size > 0) {
            ArrayList<PageBackingContext> backingContexts = new ArrayList<PageBackingContext>(size);
            for (int i = 0; i < size; i++) {
                if (pages[i] != null)
                    backingContexts.add((PageBackingContext) pages[i].getBackingContext(request));
            }
            return Collections.unmodifiableList(backingContexts);
        } else {
            return Collections.emptyList();
        }
    }

    public final List<PageBackingContext> getEntitledPageBackingContexts(HttpServletRequest request) {
        if (size > 0) {
            ArrayList<PageBackingContext> backingContexts = new ArrayList<PageBackingContext>(size);
            for (int i = 0; i < size; i++) {
                IPage page = pages[i];
                // A page is included only when it is not hidden and grants the VIEW capability for
                // this request.
                if ((page != null) && !page.isHidden()
                        && page.isCapable(WindowCapabilities.VIEW, request)) backingContexts
                        .add((PageBackingContext) page.getBackingContext(request));
            }
            return Collections.unmodifiableList(backingContexts);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Unlike the other context getters, this returns a modifiable ArrayList, including a new empty
     * one when no pages are held.
     */
    public final ArrayList<PagePresentationContext> getPagePresentationContexts() {
        if (size > 0) {
            ArrayList<PagePresentationContext> presentationContexts = new ArrayList<PagePresentationContext>(size);
            for (int i = 0; i < size; i++) {
                if (pages[i] != null)
                    presentationContexts.add((PagePresentationContext) pages[i]
                            .getCachedPresentationContext());
            }
            return presentationContexts;
        } else {
            return new ArrayList<PagePresentationContext>(0);
        }
    }

    public final List<PagePresentationContext> getEntitledPagePresentationContexts(
            HttpServletRequest request) {
        if (size > 0) {
            ArrayList<PagePresentationContext> presentationContexts = new ArrayList<PagePresentationContext>(size);
            for (int i = 0; i < size; i++) {
                IPage page = pages[i];
                if ((page != null) && !page.isHidden()
                        && page.isCapable(WindowCapabilities.VIEW, request)) presentationContexts
                        .add((PagePresentationContext) page.getCachedPresentationContext());
            }
            return Collections.unmodifiableList(presentationContexts);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Returns the first page that is not hidden; if every page is hidden it falls back to slot 0,
     * which is null when the list is empty but still has capacity.
     */
    public final IPage getFirstNonHiddenPage() {
        for (int i = 0; i < size; i++)
            if ((pages[i] != null) && !pages[i].isHidden()) return pages[i];

        if (pages.length > 0)
            return pages[0];
        else
            return null;
    }

    public final IPage getPageByUnqiueId(String uniqueId) {
        for (int i = 0; i < size; i++) {
            // Compares with the page's unique id as the receiver, so a page returning a null
            // unique id cannot be matched here.
            if ((pages[i] != null) && pages[i].getUniqueId().equals(uniqueId)) {
                return pages[i];
            }
        }
        return null;
    }

    public final IPage getPageByInstanceId(String instanceId) {
        for (int i = 0; i < size; i++) {
            if ((pages[i] != null) && instanceId.equals(pages[i].getInstanceId()))
                return pages[i];
        }
        return null;
    }

    /**
     * Returns the index of the first page with the label, or -1; the index matches the compacted
     * array and is what move expects.
     */
    public final int getPageLocation(String label) {
        for (int i = 0; i < size; i++)
            if ((pages[i] != null) && label.equals(pages[i].getLabel())) return i;
        return -1;
    }

    public final IPage getPageByDefinitionLabel(String label) {
        for (int i = 0; i < size; i++)
            if ((pages[i] != null) && label.equals(pages[i].getLabel())) return pages[i];
        return null;
    }

    /**
     * Depth-first: checks each page's own label, then searches inside that page before the next
     * sibling, so a match in an earlier subtree wins over a later sibling.
     */
    public final IPage getPageRecursive(String label) {
        IPage returnPage = null;
        // Scans the whole array rather than size, relying on the spare slots being null so they
        // are skipped.
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                if (label.equals(pages[i].getLabel()))
                    return pages[i];
                else {
                    returnPage = pages[i].getPageRecursive(label);
                    if (returnPage != null) return returnPage;
                }
            }
        }
        return returnPage;
    }

    /**
     * Shifts the entries from index to through from-1 one slot later (or, when from is smaller,
     * the entries from from+1 through to one slot earlier) and places the entry from
     * 'from' at 'to'. For example, [A,B,C,D] with from 3 and to 1 gives [A,D,B,C]. Both indexes
     * must lie within the array.
     */
    public final void move(int from, int to) {
        IPage tmp = pages[from];
        for (int i = (from); i > to; i--) {
            pages[i] = pages[i - 1];
        }
        for (int i = (from); i < to; i++) {
            pages[i] = pages[i + 1];
        }
        pages[to] = tmp;
    }

    public final IBook getBookRecursive(String label) {
        IBook returnBook = null;
        for (int i = 0; i < size; i++) {
            if (pages[i] != null) {
                // A page whose label matches but is not a book is not returned; the search
                // descends into it instead.
                if ((pages[i] instanceof IBook) && label.equals(pages[i].getLabel()))
                    return (IBook) pages[i];
                else {
                    returnBook = pages[i].getBookRecursive(label);
                    if (returnBook != null) return returnBook;
                }
            }
        }
        return returnBook;
    }

    public final IPortlet getPortletRecursive(String instanceLabel) {
        IPortlet returnPortlet = null;
        for (int i = 0; i < size; i++) {
            if (pages[i] != null) {
                // Each page is asked for the portlet in its own subtree; the first non-null answer
                // in child order is returned.
                returnPortlet = pages[i].getPortletRecursive(instanceLabel);
                if (returnPortlet != null) return returnPortlet;
            }
        }
        return returnPortlet;
    }

    public final List<IPortlet> getPortletsRecursive(String definitionLabel) {
        // Concatenates the matches from every child subtree in child order; the result is empty
        // when nothing matches.
        ArrayList<IPortlet> portlets = new ArrayList<IPortlet>(5);
        for (int i = 0; i < size; i++) {
            if (pages[i] != null) portlets.addAll(pages[i].getPortletsRecursive(definitionLabel));
        }
        return portlets;
    }

    public final IPage getActivePage() {
        for (int i = 0; i < size; i++) {
            // Returns the first child whose active flag is set; each entry is treated as a Page.
            if (pages[i] != null && ((Page) pages[i]).isActive()) return pages[i];
        }
        return null;
    }

    public final IPage getFirstDisplayedPage() {
        IPage page = getActivePage();
        // When the active child is a book, the answer comes from that book's own first displayed
        // page, so the result can lie deeper in the tree.
        if (page instanceof IBook)
            return ((IBook) page).getFirstDisplayedPage();
        else
            return page;
    }

    public final void setActive(IPage page, String defaultPage, HttpServletRequest request) {
        // Tries to activate the given page object first; only when none was activated does it
        // activate by the default page's definition label.
        if (setActive(page, request) == false) setActive(defaultPage, request);
    }

    public final void setActive(String definitionLabel, HttpServletRequest request) {
        for (int i = 0; i < size; i++) {
            IPage childPage = pages[i];
            if (childPage != null) {
                // Every child with this definition label that grants NORMAL becomes active, so
                // duplicate labels can leave more than one child active; all others are
                // deactivated.
                if (definitionLabel.equals(childPage.getDefinitionLabel())
                        && childPage.isCapable(WindowCapabilities.NORMAL, request)) {
                    ((Page) childPage).setActive(true);
                } else {
                    ((Page) childPage).setActive(false);
                }

            }
        }
    }

    public final boolean setActive(IPage page, HttpServletRequest request) {
        boolean isSet = false;
        for (int i = 0; i < size; i++) {
            IPage childPage = pages[i];
            if (childPage != null) {
                // Matches by object identity, so an equal but different page object is not
                // activated; a page lacking NORMAL is deactivated like the rest and the method
                // returns false.
                if ((page == childPage) && page.isCapable(WindowCapabilities.NORMAL, request)) {
                    ((Page) childPage).setActive(true);
                    isSet = true;
                } else {
                    ((Page) childPage).setActive(false);
                }

            }
        }
        return isSet;
    }

    public final ArrayList<IPage> getEntitledPages(HttpServletRequest request) {
        // Uses the same filter as the entitled context getters, but returns the pages themselves
        // in a new modifiable list.
        ArrayList<IPage> entitledPages = new ArrayList<IPage>(size);
        for (int i = 0; i < size; i++) {
            if ((pages[i] != null) && !pages[i].isHidden()
                    && pages[i].isCapable(WindowCapabilities.VIEW, request))
                entitledPages.add(pages[i]);
        }
        return entitledPages;
    }

}
