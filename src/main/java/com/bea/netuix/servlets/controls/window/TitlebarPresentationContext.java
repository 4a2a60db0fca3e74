/*
 * Presentation-side view of a Titlebar that is registered under this class's name so pages can
 * fetch it from the request. It exposes the titlebar's icon URL and the parent window's cached
 * presentation context. It also offers the child button contexts, first in the order given by
 * getOrderedChildren and then, if the request's look and feel defines a TitlebarButtonOrder,
 * re-sorted by it.
 */
package com.bea.netuix.servlets.controls.window;

import com.bea.netuix.servlets.controls.ControlContext;
import com.bea.netuix.servlets.controls.PresentationContext;
import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.controls.application.laf.TitlebarButtonOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class TitlebarPresentationContext extends PresentationContext {
    public static final String CLASS_NAME =
        TitlebarPresentationContext.class.getName();

    protected TitlebarPresentationContext(Titlebar titlebar) {
        super(titlebar);
    }

    public String getIconUrl() {
        return ((Titlebar)getControl()).getIconUrl();
    }

    public List<AbstractButtonPresentationContext> getButtons() {
        // With no children, the shared immutable empty list is returned and the look and feel is
        // never consulted.
        if (getChildren().size() == 0) {
            return Collections.EMPTY_LIST;
        }

        List<AbstractButtonPresentationContext> childButtonList = new ArrayList<AbstractButtonPresentationContext>(getChildren().size());
        Iterator<PresentationContext> it = getOrderedChildren().iterator();
        while (it.hasNext()) {
            AbstractButtonPresentationContext buttonPC;
            PresentationContext child = it.next();
            // Children that are not button contexts are dropped. Example: ordered children [button
            // A, label, button B] give [A, B].
            if (child instanceof AbstractButtonPresentationContext) {
                buttonPC = (AbstractButtonPresentationContext)child;
                childButtonList.add(buttonPC);
            }
        }

        LookAndFeel laf = LookAndFeel.getLookAndFeel(getControl().getContext().getServletRequest());
        TitlebarButtonOrder titlebarButtonOrder = laf.getTitlebarButtonOrder();
        // Without a configured button order, the list keeps the getOrderedChildren order.
        if (titlebarButtonOrder == null) {
            return childButtonList;
        }
        return titlebarButtonOrder.sort(childButtonList);
    }

    public WindowPresentationContext getParentWindowPresentationContext() {
        Window window = ((Titlebar)getControl()).getWindow();
        // Returns null when no Window ancestor is found above the titlebar.
        if (window != null) {
            return (WindowPresentationContext)window.getCachedPresentationContext();
        }
        return null;
    }

    /**
     * Finds the context stored under CLASS_NAME, which is the same key getContextKey reports.
     */
    public static TitlebarPresentationContext getTitlebarPresentationContext(HttpServletRequest request) {
        return (TitlebarPresentationContext)ControlContext.getContextFromRequest(CLASS_NAME, request);
    }

    protected String getContextKey() {
        return CLASS_NAME;
    }
}
