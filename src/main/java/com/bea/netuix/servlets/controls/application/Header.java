package com.bea.netuix.servlets.controls.application;

import com.bea.netuix.servlets.controls.BackingContext;
import com.bea.netuix.servlets.controls.PresentationBackableControl;
import com.bea.netuix.servlets.controls.PresentationContext;
import com.bea.netuix.servlets.controls.application.backing.HeaderBackingContext;

import javax.servlet.http.HttpServletRequest;

/**
 * A user interface panel that is displayed above the book.
 *
 * @see				 UIControl
 */
public class Header extends PresentationBackableControl {

    /**
     * Skeleton file and tag name passed to the base control. The skeleton is resolved by the base
     * class.
     */
    private static final String DEFAULT_SKELETON_URL = "header.jsp";
    private static final String TAG_NAME = "application:header";

    /**
     * Constructs a Header without a specified ID. An ID will be assigned.
     */
    public Header() {
        super(DEFAULT_SKELETON_URL, TAG_NAME);
    }

    /** {@inheritDoc} */
    @Override
    public PresentationContext getPresentationContext() {
        // A new context is built on every call, as
        // DesktopPresentationContext.getHeaderPresentationContext relies on.
        return new HeaderPresentationContext(this);
    }

    public BackingContext createBackingContext(HttpServletRequest request) {
        // The backing context is built from this header alone.
        return new HeaderBackingContext(this);
    }
}
