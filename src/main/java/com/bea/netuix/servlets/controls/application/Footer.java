package com.bea.netuix.servlets.controls.application;

import com.bea.netuix.servlets.controls.BackingContext;
import com.bea.netuix.servlets.controls.PresentationBackableControl;
import com.bea.netuix.servlets.controls.PresentationContext;
import com.bea.netuix.servlets.controls.application.backing.FooterBackingContext;

import javax.servlet.http.HttpServletRequest;

/**
 * A backable control rendered through footer.jsp under the tag application:footer.
 */
public class Footer extends PresentationBackableControl {

    private static final String DEFAULT_SKELETON_URL = "footer.jsp";
    private static final String TAG_NAME = "application:footer";

    /**
     * Constructs a Footer without a specified ID. An ID will be assigned.
     */
    public Footer() {
        super(DEFAULT_SKELETON_URL, TAG_NAME);
    }

    /** {@inheritDoc} */
    @Override
    public PresentationContext getPresentationContext() {
        // A new context is built on every call.
        return new FooterPresentationContext(this);
    }

    /**
     * creates the backing context for the Footer
     */
    public BackingContext createBackingContext(HttpServletRequest request) {
        // The backing context is built from this footer alone.
        return new FooterBackingContext(this);
    }

}
