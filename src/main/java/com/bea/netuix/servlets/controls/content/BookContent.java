/*
 * Exposes getTree as public, passing the URI unchanged to ValidatedContent's implementation.
 */
package com.bea.netuix.servlets.controls.content;

import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.UIControlException;

public class BookContent extends ValidatedContent {
    /**
     * Creates the content instance.
     */
    public BookContent() {
        super();
    }

    @Override
    public UIControl getTree(String aUri) throws UIControlException {
        return super.getTree(aUri);
    }
}
