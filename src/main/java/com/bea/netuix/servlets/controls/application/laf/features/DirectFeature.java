/*
 * Renders a feature outside the hook mechanism. Each call looks up the feature renderer through
 * the current renderer factory for the control's context, then renders this feature's name and
 * variables, either directly or into a caller-supplied buffer. It returns the renderer's success
 * flag.
 */
package com.bea.netuix.servlets.controls.application.laf.features;

import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.controls.application.laf.FeatureRenderer;
import com.bea.netuix.servlets.controls.application.laf.RendererFactory;

import java.io.IOException;

public class DirectFeature extends FeatureBase {
  public DirectFeature(String name) {
    super(name);
  }

  public boolean render(UIControl control) throws IOException {
    UIContext context = control.getContext();
    FeatureRenderer renderer = RendererFactory.getCurrentRendererFactory(context)
        .getFeatureRenderer();
    return renderer.render(control, getName(), getVariables());
  }

  public boolean render(UIControl control, StringBuilder buffer) throws IOException {
    UIContext context = control.getContext();
    FeatureRenderer renderer = RendererFactory.getCurrentRendererFactory(context)
        .getFeatureRenderer();
    return renderer.render(control, getName(), getVariables(), buffer);
  }
}
