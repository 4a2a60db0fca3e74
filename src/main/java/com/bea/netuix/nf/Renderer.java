package com.bea.netuix.nf;

import java.io.IOException;
import java.io.Writer;

/**
 * Renderer interface. The methods allow the implementer to encapsulate the
 * rendering of the UIControl, often using child controls to assist -- although
 * this is not required. The Renderer interface does not differentiate parent
 * vs. child rendering methods.
 * 
 */
public interface Renderer {
    /**
     * Called during the rendering lifecycle; called to render opening tags,
     * content, etc.
     * 
     * @param ctrl control being rendered
     * @param s writer to write output
     * @return true if this phase should be invoked on child controls. False
     *              will cause the renderer to not render child controls.
     *
     */
    boolean beginRender(UIControl ctrl, Writer s) throws IOException,
            UIControlException;

    /**
     * Called during the rendering lifecycle to render closing output.
     * 
     * @param ctrl control being rendered
     * @param s writer to write output
     */
    void endRender(UIControl ctrl, Writer s) throws IOException,
            UIControlException;
}
