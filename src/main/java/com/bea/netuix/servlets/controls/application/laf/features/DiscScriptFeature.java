/*
 * Emits the disc feature in SCRIPT mode after a control's end render. It passes the id shared with
 * its DiscHookFeature, plus the control's disc context name and properties JSON;
 * DiscHookFeature.getScriptFeature creates it with that id.
 */
package com.bea.netuix.servlets.controls.application.laf.features;

import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.controls.DiscContext;
import com.bea.netuix.servlets.controls.PresentationControl;
import com.bea.netuix.servlets.controls.application.laf.FeatureRenderer;

import java.io.IOException;

public class DiscScriptFeature extends HookedFeature {
  private String id;

  protected DiscScriptFeature(String id) {
    super(DiscHookFeature.DISC_FEATURE, HookedFeature.POST_END_RENDER);
    this.id = id;
  }

  @Override
  public void render(UIControl control, int hook, FeatureRenderer renderer)
      throws IOException {
    if (shouldRender(hook, control)) {
      // Defaults for controls that are not PresentationControls: the name "_Content" and an empty
      // JSON object.
      String name = "_Content";
      String properties = "{}";
      if (control instanceof PresentationControl) {
        DiscContext context = ((PresentationControl) control).getCachedDiscContext();
        name = context.getName();
        properties = context.getPropertiesJSON();
      }
      addVariable(DiscHookFeature.ID_VAR, id);
      addVariable(DiscHookFeature.NAME_VAR, name);
      addVariable(DiscHookFeature.PROPERTIES_VAR, properties);
      addVariable(DiscHookFeature.MODE_VAR, DiscHookFeature.FeatureMode.SCRIPT);

      super.render(control, hook, renderer);
    }
  }

  protected boolean shouldRender(int hook, UIControl control) {
    // Unlike the hook feature, this checks no per-control rendered flag.
    return super.shouldRender(hook) && !DiscHookFeature.skipControl(control);
  }
}
