package com.bea.netuix.servlets.controls.application;

import com.bea.netuix.application.identifier.LookAndFeelDefinitionId;
import com.bea.netuix.servlets.controls.ControlContext;
import com.bea.netuix.servlets.controls.PresentationContext;
import com.bea.netuix.servlets.controls.page.Book;
import com.bea.netuix.servlets.controls.page.BookPresentationContext;
import com.bea.netuix.servlets.controls.page.IBook;
import com.bea.netuix.servlets.controls.page.IPage;
import com.bea.netuix.servlets.controls.page.Page;
import com.bea.netuix.servlets.controls.page.PagePresentationContext;
import com.bea.netuix.servlets.controls.portlet.IPortlet;
import com.bea.netuix.servlets.controls.portlet.Portlet;
import com.bea.netuix.servlets.controls.portlet.PortletPresentationContext;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Provides developer-supported access to component properties and behaviors. PresentationContext
 * objects are intended for use by portlet developers. They are specifically designed to allow the
 * portlet developer to focus only on displaying data from the Control and handling UI events,
 * offloading the bookkeeping tasks required to generate unique component IDs, Building, URL
 * operations and holding precursor values and component-attribute values to the Control.
 */
public class DesktopPresentationContext extends PresentationContext {

    /**
     * Key returned by getContextKey and used by getDesktopPresentationContext to find this context
     * in the request.
     */
    protected static final String CLASS_NAME = DesktopPresentationContext.class.getName();

    protected DesktopPresentationContext(Desktop desktop) {
        super(desktop);
    }

    /**
     * Returns the PresentationContext associated with the specified request.
     *
     * @param request the request for which the PresentationContext is returned
     * @return the PresentationContext associated with the specified request or <code>null</code> if no
     *     PresentationContext is associated with the specified request
     */
    public static DesktopPresentationContext getDesktopPresentationContext(
            HttpServletRequest request) {
        // The cast assumes the object stored under CLASS_NAME is a DesktopPresentationContext.
        return (DesktopPresentationContext) ControlContext.getContextFromRequest(CLASS_NAME, request);
    }

    /**
     * Get the shell context associated with this desktop.
     *
     * @return the shell context, or null if the desktop is not displayed in a shell context
     */
    public ShellPresentationContext getShellPresentationContext() {
        // Returns the shell's cached context rather than building a new one. Null when the desktop
        // has no shell.
        Shell shell = ((Desktop) this.getControl()).getShell();
        if (shell != null) return (ShellPresentationContext) shell.getCachedPresentationContext();
        return null;
    }

    /**
     * Returns the definition ID associated with the desktop's look-and-feel definition.
     *
     * @return the definition ID associated with the desktop's look-and-feel definition
     */
    public LookAndFeelDefinitionId getLookAndFeelDefinitionId() {
        LookAndFeel laf = ((Desktop) this.getControl()).getLookAndFeel();
        if (laf != null) {
            // The look-and-feel definition ID must be a decimal integer string. Anything else
            // throws NumberFormatException here.
            return LookAndFeelDefinitionId.createLookAndFeelDefinitionId(
                    Integer.parseInt(laf.getDefinitionId()));
        }
        return null;
    }

    /**
     * Returns the definition label associated with the desktop's look-and-feel definition.
     *
     * @return the definition label associated with the desktop's look-and-feel definition
     */
    public String getLookAndFeelDefinitionLabel() {
        // Null when the desktop has no look-and-feel, the same as getLookAndFeelDefinitionId.
        LookAndFeel laf = ((Desktop) this.getControl()).getLookAndFeel();
        if (laf != null) {
            return laf.getDefinitionLabel();
        }
        return null;
    }

    /**
     * Gets the presentation context of the displayed top-level book.
     *
     * @return the displayed top-level book
     */
    public BookPresentationContext getBookPresentationContext() {
        // Uses the book's cached context. Null when the desktop has no top-level book.
        Book book = ((Desktop) this.getControl()).getBook();
        if (book != null) return (BookPresentationContext) book.getCachedPresentationContext();
        return null;
    }

    /**
     * Returns the book presentation context associated with the specified book definition label.
     *
     * @param definitionLabel the book definition label
     * @return the book presentation context associated with the specified book definition label
     * @see Desktop#getBookRecursive(String)
     */
    public BookPresentationContext getBookPresentationContextRecursive(String definitionLabel) {
        // Null when no book with this definition label is found under the desktop.
        IBook book = ((Desktop) this.getControl()).getBookRecursive(definitionLabel);
        if (book != null) return (BookPresentationContext) book.getCachedPresentationContext();
        return null;
    }

    /**
     * Returns the page presentation context associated with the specified page definition label.
     *
     * @param definitionLabel the page definition label
     * @return the page presentation context associated with the specified page definition label
     * @see Desktop#getPageRecursive(String)
     */
    public PagePresentationContext getPagePresentationContextRecursive(String definitionLabel) {
        // Null when no page with this definition label is found under the desktop.
        IPage page = ((Desktop) this.getControl()).getPageRecursive(definitionLabel);
        if (page != null) return (PagePresentationContext) page.getCachedPresentationContext();
        return null;
    }

    /**
     * Returns the portlet presentation context associated with the specified portlet instance label.
     *
     * @param instanceLabel the portlet instance label
     * @return the portlet presentation context associated with the specified portlet instance label
     * @see Desktop#getPortletRecursive(String)
     */
    public PortletPresentationContext getPortletPresentationContextRecursive(String instanceLabel) {
        // Matches on the portlet instance label, not its definition label. Null when none is
        // found.
        IPortlet portlet = ((Desktop) this.getControl()).getPortletRecursive(instanceLabel);
        if (portlet != null) return (PortletPresentationContext) portlet.getCachedPresentationContext();
        return null;
    }

    /**
     * Returns the portlet presentation contexts associated with the specified portlet definition
     * label.
     *
     * @param definitionLabel the portlet definition label
     * @return the portlet presentation contexts associated with the specified portlet definition
     *     label
     * @see Desktop#getPortletsRecursive(String)
     */
    public PortletPresentationContext[] getPortletsPresentationContextRecursive(String definitionLabel) {
        // Never returns null. A null list gives an empty array, and so does a label that matches
        // nothing, provided the list is empty.
        List portlets = ((Desktop) this.getControl()).getPortletsRecursive(definitionLabel);
        if (portlets != null) {
            PortletPresentationContext[] responses = new PortletPresentationContext[portlets.size()];
            for (int i = 0; i < portlets.size(); i++) {
                // Every element of the raw list is cast to Portlet. A non-Portlet element would
                // throw ClassCastException.
                responses[i] = (PortletPresentationContext) ((Portlet) portlets.get(i)).getCachedPresentationContext();
            }
            return responses;
        }
        return new PortletPresentationContext[0];
    }

    /**
     * Returns the presentation context of the page currently being displayed by the desktop.
     *
     * @return the presentation context of the page currently being displayed by the desktop
     */
    public PagePresentationContext getDisplayedPagePresentationContext() {
        Page page = ((Desktop) this.getControl()).getDisplayedPage();
        // Unlike the lookups above, this calls getPresentationContext rather than
        // getCachedPresentationContext.
        if (page != null) return (PagePresentationContext) page.getPresentationContext();
        return null;
    }

    /**
     * Returns the title of the desktop that is being rendered. The title is a String.
     *
     * @return the title of the desktop that is being rendered
     */
    public String getTitle() {
        // Delegates to the Desktop, so the title reflects the control at call time.
        return ((Desktop) this.getControl()).getTitle();
    }

    /**
     * Returns the definition label of the desktop.
     *
     * @return the definition label of the desktop
     */
    public String getDefinitionLabel() {
        return ((Desktop) this.getControl()).getDefinitionLabel();
    }

    /** {@inheritDoc} */
    protected String getContextKey() {
        // Must equal the key used by getDesktopPresentationContext, or the request lookup would
        // not find this context.
        return CLASS_NAME;
    }

    /**
     * Returns the <code>HeaderPresentationContext</code> associated with the Header inside of this
     * <code>DesktopPresentationContext</code>.
     *
     * @return the <code>HeaderPresentationContext</code> associated with the Header inside of this
     *     <code>DesktopPresentationContext</code>
     */
    public HeaderPresentationContext getHeaderPresentationContext() {
        Header header = ((Desktop) this.getControl()).getHeader();
        if (header != null) {
            // Also uses getPresentationContext, not the cached context. For Header, that builds a
            // new HeaderPresentationContext on every call.
            return (HeaderPresentationContext) header.getPresentationContext();
        }
        return null;
    }

    /**
     * Returns true if portlet interaction is allowed for async portlets.
     *
     * @return true if portlet interaction is allowed for async portlets else false
     */
    public boolean isAsyncModeEnabled() {
        // This flag and isAsyncModeDisabled are read separately from the Desktop. Nothing here
        // ties one to the other.
        return ((Desktop)this.getControl()).isAsyncModeEnabled();
    }

    /**
     * Returns true if interaction is disallowed when async portlets are present.
     *
     * @return true if interaction is disallowed when async portlets are present else false
     */
    public boolean isAsyncModeDisabled() {
        return ((Desktop)this.getControl()).isAsyncModeDisabled();
    }

    /**
     * Delegates directly to the Desktop with no caching.
     */
    public boolean isDiscEnabled() {
        return ((Desktop)this.getControl()).isDiscEnabled();
    }

    public boolean isDvtEnabled() {
        return ((Desktop)this.getControl()).isDvtEnabled();
    }
}
