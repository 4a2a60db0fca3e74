/*
 * A shared, stateless renderer that wraps a control's own begin and end rendering with hooked
 * features from the current renderer factory's feature renderer, calling them before and after
 * each step.
 */
package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.nf.Renderer;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.UIControlException;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;

public class ContentControlRenderer implements Renderer, Serializable {
   public static final Renderer INSTANCE = new ContentControlRenderer();

   private ContentControlRenderer() {
   }

   public boolean beginRender(UIControl ctrl, Writer writer) throws IOException, UIControlException {
      UIContext context = ctrl.getContext();
      RendererFactory rendererFactory = RendererFactory.getCurrentRendererFactory(context);
      FeatureRenderer featureRenderer = rendererFactory.getFeatureRenderer();
      // The hook argument is 1 before the control's beginRender and 2 after it. The control's
      // return value is passed through to decide whether its children are rendered.
      PresentationControlRenderer.renderHookedFeatures(featureRenderer, ctrl, 1);
      boolean renderChildren = ctrl.beginRender(writer);
      PresentationControlRenderer.renderHookedFeatures(featureRenderer, ctrl, 2);
      return renderChildren;
   }

   public void endRender(UIControl ctrl, Writer writer) throws IOException, UIControlException {
      UIContext context = ctrl.getContext();
      RendererFactory rendererFactory = RendererFactory.getCurrentRendererFactory(context);
      FeatureRenderer featureRenderer = rendererFactory.getFeatureRenderer();
      // The hook argument is 4 before the control's endRender and 8 after it, mirroring
      // beginRender.
      PresentationControlRenderer.renderHookedFeatures(featureRenderer, ctrl, 4);
      ctrl.endRender(writer);
      PresentationControlRenderer.renderHookedFeatures(featureRenderer, ctrl, 8);
   }
}
