/*
 * Gives presentation code a view of a Layout control: its type and its placeholder children. It is
 * stored in the request under its class name, and the static lookup reads it back with that same
 * key.
 */
package com.bea.netuix.servlets.controls.layout;

import com.bea.netuix.servlets.controls.ControlContext;
import com.bea.netuix.servlets.controls.PresentationContext;

import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class LayoutPresentationContext extends PresentationContext {

    protected static final String CLASS_NAME = LayoutPresentationContext.class.getName();

    protected LayoutPresentationContext(Layout layout) {
        super(layout);
    }

    public String getType() {
        return ((Layout) getControl()).getType();
    }

    /**
     * Returns the placeholder children of this layout.
     *
     * @return java.util.List of placeholder objects, or null if there are none
     */
    public List getPlaceholders() {
        List list = getChildren("layout:placeholder");
        // This is an identity check against the shared empty list, so null is returned only when
        // getChildren hands back that exact instance.
        if (list == Collections.EMPTY_LIST) {
            list = null;
        }
        return list;
    }

    public static LayoutPresentationContext getLayoutPresentationContext(
            HttpServletRequest request) {
        return (LayoutPresentationContext) ControlContext.getContextFromRequest(
                CLASS_NAME, request);
    }

    /**
     * This key must match the one getLayoutPresentationContext reads.
     */
    protected String getContextKey() {
        return CLASS_NAME;
    }
}
