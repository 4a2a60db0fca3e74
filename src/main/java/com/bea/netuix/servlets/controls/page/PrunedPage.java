/*
 * Implements a page by forwarding label, visibility, recursive lookups, child windows, parent book
 * and instance-id changes to the MetaPage it is built with. It builds a PageBackingContext for
 * itself but rejects requests for a presentation context. Its id is derived from the definition
 * label, so two pruned pages with the same definition label share an id.
 */
package com.bea.netuix.servlets.controls.page;

import com.bea.netuix.nf.factories.MetaPage;
import com.bea.netuix.servlets.controls.BackingContext;
import com.bea.netuix.servlets.controls.PresentationContext;
import com.bea.netuix.servlets.controls.portlet.IPortlet;
import com.bea.netuix.servlets.controls.window.IWindow;
import com.bea.netuix.servlets.controls.window.PrunedWindow;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 *          @exclude
 */
public class PrunedPage extends PrunedWindow implements IPage {
    /**
     * Package-visible so code in this package can reach the backing meta page.
     */
    MetaPage metaPage;

    public PrunedPage(MetaPage metaPage, PrunedPage parentPage) {
        // Uses the page tag name; PrunedBook calls the three-argument constructor with its own tag
        // name.
        this(metaPage, parentPage, "page:page");
        this.metaPage = metaPage;
    }

    public PrunedPage(MetaPage metaPage, PrunedPage parentPage, String tagName) {
        super(metaPage, parentPage, tagName);
        this.metaPage = metaPage;
    }

    public BackingContext createBackingContext(HttpServletRequest request) {
        assert request != null;
        return new PageBackingContext(this, request);
    }

    /**
     * @exclude
     * @return the definition label of the backing page
     */
    public String getLabel() {
        // Returns the meta page's definition label, not an instance label.
        return metaPage.getDefinitionLabel();
    }

    public PresentationContext getPresentationContext() {
        // Always throws, so callers must not ask this object for a presentation context.
        throw new UnsupportedOperationException();
    }

    public boolean isHidden() {
        return metaPage.isHidden();
    }

    public IPage getPageRecursive(String label) {
        return metaPage.getPageRecursive(label);
    }

    public IBook getBookRecursive(String label) {
        return metaPage.getBookRecursive(label);
    }

    public IPortlet getPortletRecursive(String label) {
        return metaPage.getPortletRecursive(label);
    }

    public List<IPortlet> getPortletsRecursive(String definitionLabel) {
        return metaPage.getPortletsRecursive(definitionLabel);
    }

    public List<IWindow> getEntitledChildWindows(HttpServletRequest request) {
        // Entitlement filtering is left to the meta page for the given request.
        return metaPage.getEntitledChildWindows(request);
    }

    public IBook getBook() {
        return metaPage.getBook();
    }

    public void setInstanceId(String id) {
        metaPage.setInstanceId(id);
    }

    public String getId() {
        // Prefixes the definition label, e.g. label home gives id e_home.
        return "e_" + getDefinitionLabel();
    }

}
