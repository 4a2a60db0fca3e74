package com.bea.netuix.servlets.controls.content;

import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.UIControlException;

/**
 * Content that renders NetUI pages as the content of the portal, taking a URI as input.
 */
public class PageContent extends ValidatedContent {

    // ----------------------------------------------------------------------
    // UIControl interface methods.
    // ----------------------------------------------------------------------

     public UIControl getTree(String aUri)  throws UIControlException {
        // This only delegates to the superclass and adds no behaviour of its own.
        return super.getTree(aUri);
    }
}
