/*
 * Abstract window control built from a MetaWindow and a parent PrunedPage. The label, instance id,
 * metas, title, definition label and markup type are all read through to the MetaWindow, so it
 * must be non-null before any of those getters runs. Subclasses supply the label and the
 * per-request backing context.
 */
package com.bea.netuix.servlets.controls.window;

import com.bea.netuix.nf.factories.MetaWindow;
import com.bea.netuix.servlets.controls.BackingContext;
import com.bea.netuix.servlets.controls.PrunedEntitledUIControl;
import com.bea.netuix.servlets.controls.application.Meta;
import com.bea.netuix.servlets.controls.page.IPage;
import com.bea.netuix.servlets.controls.page.PrunedPage;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public abstract class PrunedWindow extends PrunedEntitledUIControl
    implements IWindow {

    /**
     * Held for the window's lifetime and read on every metadata call; package-private, so it is
     * reachable from this package.
     */
    MetaWindow metaWindow;
    PrunedPage parentPage;

    public PrunedWindow(MetaWindow metaWindow, PrunedPage parentPage, String tagName) {
        super(tagName);
        this.metaWindow = metaWindow;
        this.parentPage = parentPage;
    }

    public abstract BackingContext createBackingContext(HttpServletRequest request);

    public abstract String getLabel();

    public IPage getParentPage() {
        return parentPage;
    }

    public List<Meta> getMetas() {
        return metaWindow.getMetas();
    }

    public String getDefinitionLabel() {
        return metaWindow.getDefinitionLabel();
    }

    public String getTitle() {
        return metaWindow.getTitle();
    }

    public String getInstanceId() {
        return metaWindow.getInstanceId();
    }

    public String getMarkupType() {
        return metaWindow.getMarkupType();
    }
}
