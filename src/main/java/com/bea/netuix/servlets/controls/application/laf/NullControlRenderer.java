/*
 * Renders nothing itself; for a PresentationControl it only keeps the request bookkeeping, with
 * begin putting the cached presentation context on the request, marking the begin phase and
 * calling preBeginRender, and end marking the end phase, calling postEndRender, then removing that
 * context.
 */
package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.UIControlException;
import com.bea.netuix.servlets.controls.PresentationControl;

import java.io.IOException;
import java.io.Writer;

/**
 * Performs no rendering of its own.
 */
@SuppressWarnings("serial")
public class NullControlRenderer extends ControlRenderer {

   public boolean beginRender(UIControl ctrl, Writer writer) throws IOException, UIControlException {

      if (ctrl instanceof PresentationControl) {
         PresentationControl pCtrl = (PresentationControl) ctrl;
         PresentationControlRenderer.setupRenderContext(pCtrl, true);
         pCtrl.preBeginRender(writer);
      }
      // Returning true lets child controls render, even for non-presentation controls.
      return true;
   }
   
   public void endRender(UIControl ctrl, Writer writer) throws IOException, UIControlException {
      
      if (ctrl instanceof PresentationControl) {
         PresentationControl presCtrl = (PresentationControl) ctrl;
         PresentationControlRenderer.setupRenderContext(presCtrl, false);
         presCtrl.postEndRender(writer);
         // Pairs with the context set in beginRender.
         PresentationControlRenderer.teardownRenderContext(presCtrl);
      }
   }
}
