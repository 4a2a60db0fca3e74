package com.bea.netuix.servlets.controls.ajax;

import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.UIControlException;
import com.bea.netuix.servlets.controls.application.laf.ControlRenderer;

import java.io.IOException;
import java.io.Writer;

/**
 * No-Op Renderer used for only outputting the layout markup associated with Ajaxable controls.
 */
public class AjaxNoOpControlRenderer extends ControlRenderer {
    /**
     * Writes nothing for the control itself and always returns true. endRender writes nothing
     * either.
     */
    @Override
    public boolean beginRender(UIControl ctrl, Writer writer)
            throws IOException, UIControlException {
        return true;
    }

    @Override
    public void endRender(UIControl ctrl, Writer writer)
            throws IOException, UIControlException {
    }
}
