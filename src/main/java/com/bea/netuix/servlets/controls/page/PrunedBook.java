/*
 * Gives book behaviour to a pruned page by forwarding every IBook query, recursive lookup and
 * instance-id change to the MetaBook supplied at construction, while PrunedPage provides the rest.
 * The same MetaBook goes to the superclass as a MetaPage, so page-level delegation in PrunedPage
 * reaches the same object. Backing contexts are built as BookBackingContext for this object.
 */
package com.bea.netuix.servlets.controls.page;

import com.bea.netuix.nf.factories.MetaBook;
import com.bea.netuix.servlets.controls.BackingContext;
import com.bea.netuix.servlets.controls.portlet.IPortlet;
import com.bea.netuix.servlets.controls.window.IWindow;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * @exclude
 */
public class PrunedBook extends PrunedPage implements IBook {
    /**
     * Kept separately from PrunedPage's metaPage so the book-only methods can be called without a
     * cast; both fields refer to the same object.
     */
    MetaBook metaBook;

    public PrunedBook(MetaBook metaBook, PrunedPage parentPage) {
        // Passes the book tag name in place of the page default used by the two-argument
        // PrunedPage constructor.
        super(metaBook, parentPage, "page:book");
        this.metaBook = metaBook;
    }

    public IPage getFirstDisplayedPage() {
        return metaBook.getFirstDisplayedPage();
    }

    public int getPageCount() {
        return metaBook.getPageCount();
    }

    public boolean isContained() {
        return metaBook.isContained();
    }

    public boolean isDesktopBook() {
        return metaBook.isDesktopBook();
    }

    public boolean isLikePage() {
        return metaBook.isLikePage();
    }

    public IPage getPageByInstanceId(String instanceId) {
        return metaBook.getPageByInstanceId(instanceId);
    }

    public IPage getPageByUnqiueId(String _uniqueId) {
        return metaBook.getPageByUnqiueId(_uniqueId);
    }

    public String getDefaultPage() {
        return metaBook.getDefaultPage();
    }

    public IPage getPageByDefinitionLabel(String definitionLabel) {
        return metaBook.getPageByDefinitionLabel(definitionLabel);
    }

    public List<PageBackingContext> getEntitledPageBackingContexts(HttpServletRequest request) {
        return metaBook.getEntitledPageBackingContexts(request);
    }

    public List<PageBackingContext> getPageBackingContexts(HttpServletRequest request) {
        return metaBook.getPageBackingContexts(request);
    }

    public IWindow getContainerParent() {
        // Unwraps the meta container's UI control, so the result is the live window rather than
        // its meta description.
        return metaBook.getContainerParent().getUIControl();
    }

    public IBook getBookRecursive(String label) {
        return metaBook.getBookRecursive(label);
    }

    public IPage getPageRecursive(String label) {
        return metaBook.getPageRecursive(label);
    }

    public List<IPortlet> getPortletsRecursive(String definitionLabel) {
        return metaBook.getPortletsRecursive(definitionLabel);
    }

    public IPortlet getPortletRecursive(String label) {
        return metaBook.getPortletRecursive(label);
    }

    public BackingContext createBackingContext(HttpServletRequest request) {
        // Requires a non-null request when assertions are enabled; the context is bound to this
        // object, not to the MetaBook.
        assert request != null;
        return new BookBackingContext(this, request);
    }

    public void setInstanceId(String id) {
        metaBook.setInstanceId(id);
    }

    public String toString() {
        // Appends the backing MetaBook to the superclass text.
        return super.toString() + " - backed by " + metaBook;
    }
}
