package com.bea.netuix.servlets.controls.window;

import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.servlets.controls.page.IBook;
import com.bea.netuix.servlets.controls.page.IPage;
import com.bea.netuix.servlets.controls.page.PagePresentationContext;
import com.bea.netuix.servlets.controls.portlet.IPortlet;
import com.bea.netuix.servlets.controls.window.backing.WindowBackingContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Container for the IWindow objects which are part of this IWindow object.
 * Generally, this is a IBook, as IBooks are the only controls which
 * contain/manage other IWindows.
 * @exclude
 */
public class WindowList
implements Serializable {
    /** Creates a new instance of WindowList */
    public WindowList(int initSize) {
        // The array starts at initSize slots; 0 is allowed, and a negative size throws
        // NegativeArraySizeException.
        windows = new IWindow[initSize];
    }


    /** Add a window to the list of windows contained by a IBook. */
    final public void addWindow(IWindow gc) {
        // Grows only when the array is full. With 2 slots and size 2, adding a third window
        // reallocates to 3 + GROW_SIZE = 7 slots.
        ensureCapacity(size + 1);
        windows[size++] = gc;
    }


    /** The number of windows contained by this list. */
    final public int size() {
        return size;
    }


    /**
     * Only the upper bound is checked here. A negative idx still throws
     * ArrayIndexOutOfBoundsException, but from the array access itself, without the formatted
     * message.
     */
    final IWindow get(int idx) {
        if (idx >= size) {
            String msg = NetUIxExceptionTextFormatterFactory.getFormatter().windowListArrayOutOfBounds(idx, size);
            throw new ArrayIndexOutOfBoundsException(msg);
        }

        return windows[idx];
    }


    /**
     * Returns the backing array itself, so it can be longer than size(). Slots from size() on are
     * null. Replacing an element changes this list.
     */
    final public IWindow[] getWindows() {
        return windows;
    }


    /**
     * Slots [0, size) are copied as they are. The new length is minCapacity plus GROW_SIZE slack,
     * so several more adds fit before the next copy.
     */
    private void ensureCapacity(int minCapacity) {
        if (minCapacity > windows.length) {
            IWindow[] oldWindows = windows;
            windows = new IWindow[minCapacity + GROW_SIZE];
            System.arraycopy(oldWindows, 0, windows, 0, oldWindows.length);
            //Cleanup
            oldWindows = null;
        }
    }


    /**
     * Returns a immutable list of all the WindowBackingContexts in this list.
     * @return A non-null List of WindowBackingContexts.
     */
    public final List<WindowBackingContext> getWindowBackingContexts(HttpServletRequest request) {
        // An empty list gets the shared immutable empty list, and a non-empty one gets a read-only
        // wrapper. Neither is ever null. Each backing context is cast to WindowBackingContext.
        if (size > 0) {
            ArrayList<WindowBackingContext> backingContexts = new ArrayList<WindowBackingContext>(size);
            for (int i = 0; i < size; i++) {
                backingContexts.add((WindowBackingContext) windows[i].getBackingContext(request));
            }
            return Collections.unmodifiableList(backingContexts);
        } else {
            return Collections.emptyList();
        }
    }


    /**
     * Returns a immutable list of all entitled WindowBackingContexts to current user,
     * in this list.
     * @return A non-null List of WindowBackingContexts.
     */
    public final List<WindowBackingContext> getEntitledWindowBackingContexts(HttpServletRequest request) {
        if (size > 0) {
            // size is the upper bound on results, so this list never has to grow.
            ArrayList<WindowBackingContext> backingContexts = new ArrayList<WindowBackingContext>(size);
            for (int i = 0; i < size; i++) {
                IWindow w = windows[i];
                // VIEW is checked first for every child. Only IPortlet children also need
                // checkPortletCategoryEntitlements(); all others pass on VIEW alone.
                if (w.isCapable(WindowCapabilities.VIEW, request)) {
                    // Verify more fine-grain role mapping
                    if (!(w instanceof IPortlet) || ((IPortlet) w).checkPortletCategoryEntitlements()) {
                        backingContexts.add((WindowBackingContext) w.getBackingContext(request));
                    }
                }
            }
            return Collections.unmodifiableList(backingContexts);
        } else {
            return Collections.emptyList();
        }
    }


    /**
     * Returns an immutable list of all the WindowPresentationContexts in this list.
     * @return A non-null List of WindowPresentationContexts.
     */
    public final List<WindowPresentationContext> getWindowPresentationContexts() {
        if (size > 0) {
            ArrayList<WindowPresentationContext> presentationContexts = new ArrayList<WindowPresentationContext>(size);
            for (int i = 0; i < size; i++) {
                presentationContexts.add((WindowPresentationContext) windows[i].getCachedPresentationContext());
            }
            return Collections.unmodifiableList(presentationContexts);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Returns a list of all the PagePresentationContexts in this list.
     * @deprecated We encourage the use of getEntitledPagePresentationContexts() in place
     * of this method, as it returns an immutable list of PagePresentationContexts,
     * rather than the ArrayList returned by this method.
     * @return A non-null List of PagePresentationContexts.
     */
    @Deprecated
    public final ArrayList<PagePresentationContext> getArrayPagePresentationContexts() {
        // Unlike the other getters, this always returns a new mutable ArrayList, even when there
        // are no children, so callers may add to it.
        if (size > 0) {
            ArrayList<PagePresentationContext> presentationContexts = new ArrayList<PagePresentationContext>(size);
            for (int i = 0; i < size; i++) {
                presentationContexts.add((PagePresentationContext) windows[i].getCachedPresentationContext());
            }
            return presentationContexts;
        } else {
            return new ArrayList<PagePresentationContext>(0);
        }
    }


    /**
     * Returns a list of only the entitled PagePresentationContexts in this list.
     * @param request is used to perform this operation
     * @return A non-null List of PagePresentationContexts.
     */
    public final List<PagePresentationContext> getEntitledPagePresentationContexts(HttpServletRequest request) {
        // Same filter as getEntitledWindowBackingContexts: VIEW for every child, plus category
        // entitlements for portlets only.
        if (size > 0) {
            ArrayList<PagePresentationContext> presentationContexts = new ArrayList<PagePresentationContext>(size);
            for (int i = 0; i < size; i++) {
                IWindow w = windows[i];
                if (w.isCapable(WindowCapabilities.VIEW, request)) {
                    // Verify more fine-grain role mapping
                    if (!(w instanceof IPortlet) || ((IPortlet) w).checkPortletCategoryEntitlements()) {
                        presentationContexts.add((PagePresentationContext) w.getCachedPresentationContext());
                    }
                }
            }
            return Collections.unmodifiableList(presentationContexts);
        } else {
            return Collections.emptyList();
        }
    }


    /**
     * Retrieve the child window with the same label and if not found,
     * returns a null.
     * @param label The label of the child IWindow to return.
     */
    public final IWindow getWindowByDefinitionLabel(String label) {
        // Looks only at direct children, in insertion order, and compares getLabel(). The first
        // match wins. A null label throws NullPointerException once there is at least one child.
        for (int i = 0; i < size; i++) {
            if (label.equals(windows[i].getLabel())) {
                return windows[i];
            }
        }
        return null;
    }


    /**
     * Given a label, recursively searches this list and returns the first
     * IBook entry with a matching label.
     * @param label The label of the IBook to return.
     */
    public final IBook getBookRecursive(String label) {
        // This is a depth-first, pre-order search. A book's own label is tested before its
        // subtree. Children that are not IBook are neither matched nor descended into.
        IBook returnBook = null;
        for (int i = 0; i < size; i++) {
            if (windows[i] instanceof IBook) {
                if (label.equals(windows[i].getLabel())) {
                    return ((IBook) windows[i]);
                } else {
                    returnBook = ((IBook) windows[i]).getBookRecursive(label);
                    if (returnBook != null) {
                        return returnBook;
                    }
                }
            }
        }
        return returnBook;
    }


    /**
     * Given a label, recursively searches this list and returns the first
     * IPage entry with a matching label.
     * @param label The label of the IPage to return.
     */
    public final IPage getPageRecursive(String label) {
        // Only children that are IBook are matched or searched. The first hit in depth-first order
        // is returned.
        IPage returnPage = null;
        for (int i = 0; i < size; i++) {
            if (windows[i] instanceof IBook) {
                if (label.equals(windows[i].getLabel())) {
                    return (IPage) windows[i];
                } else {
                    returnPage = ((IPage) windows[i]).getPageRecursive(label);
                    if (returnPage != null) {
                        return returnPage;
                    }
                }
            }
        }
        return returnPage;
    }


    /**
     * Given a label, recursively searches this list and returns the first
     * IPortlet entry with a matching label.
     * @param instanceLabel The label of the IPortlet to return.
     */
    public final IPortlet getPortletRecursive(String instanceLabel) {
        // Portlets are matched by label only. Every other child is searched recursively, and the
        // first hit in depth-first order is returned.
        IPortlet returnPortlet = null;
        for (int i = 0; i < size; i++) {
            if (windows[i] instanceof IPortlet) {
                if (instanceLabel.equals(windows[i].getLabel())) {
                    return (IPortlet) windows[i];
                }
            } else {
                returnPortlet = ((IBook) windows[i]).getPortletRecursive(instanceLabel);
                if (returnPortlet != null) {
                    return returnPortlet;
                }
            }
        }
        return returnPortlet;
    }


    /**
     * Collects every portlet at any depth whose definition label matches, in depth-first order. It
     * returns a new mutable list, empty when nothing matches. 5 is only the initial capacity.
     */
    public final List<IPortlet> getPortletsRecursive(String definitionLabel) {
        // Consider all instances of the portlet
        ArrayList<IPortlet> portlets = new ArrayList<IPortlet>(5);
        for (int i = 0; i < size; i++) {
            if (windows[i] instanceof IPortlet) {
                if (definitionLabel.equals(windows[i].getDefinitionLabel())) {
                    portlets.add((IPortlet) windows[i]);
                }
            } else {
                portlets.addAll(((IBook) windows[i]).getPortletsRecursive(definitionLabel));
            }
        }
        return portlets;
    }


    /**
     * Returns an ArrayList of all IWindows contained within the current IWindow,
     * which return TRUE for "viewCapable".  The user viewing this page has at least
     * VIEW privilege over those child objects that are part of this list.
     * @return ArrayList of IWindow objects.
     */
    public final ArrayList<IWindow> getEntitledWindows(HttpServletRequest request) {
        // Never null; this is a new mutable list. The filter is the same as for the entitled
        // contexts.
        ArrayList<IWindow> entitledWindows = new ArrayList<IWindow>(size);
        for (int i = 0; i < size; i++) {
            if (windows[i].isCapable(WindowCapabilities.VIEW, request)) {
                // Verify more fine-grain role mapping
                if (!(windows[i] instanceof IPortlet) || ((IPortlet) windows[i]).checkPortletCategoryEntitlements()) {
                    entitledWindows.add(windows[i]);
                }
            }
        }

        return entitledWindows;
    }


    /**
     * Returns an ArrayList of all IBooks contained within the current IWindow,
     * which return TRUE for "viewCapable".  The user viewing is entitled to VIEW,
     * these objects that are part of this list.
     * @param request is used to perform this operation
     * @return ArrayList of IBooks objects.
     */
    public final ArrayList<IBook> getEntitledBooks(HttpServletRequest request) {
        // Only direct IBook children are included, and only VIEW is checked. No category
        // entitlement check applies here.
        ArrayList<IBook> entitledBooks = new ArrayList<IBook>(3);
        for (int i = 0; i < size; i++) {
            if (windows[i] instanceof IBook) {
                if (windows[i].isCapable(WindowCapabilities.VIEW, request)) {
                    entitledBooks.add((IBook) windows[i]);
                }
            }
        }

        return entitledBooks;
    }




    /** Array of IWindows which are part of this window list. */
    private IWindow[] windows;


    /** Amount to expand the windows array when there is more than what it can hold. */
    private final static int GROW_SIZE = 4;

    /** The size of this list: the number of windows currently managed by this object. */
    private int size;
}
