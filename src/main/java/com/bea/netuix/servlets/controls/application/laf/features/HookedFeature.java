/*
 * Renders a named feature only at the render hooks selected in its bitmask. It passes its
 * variables to a FeatureRenderer and, when the renderer reports failure, calls the optional
 * failure handler with the context writer.
 */
package com.bea.netuix.servlets.controls.application.laf.features;

import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.controls.application.laf.FeatureRenderer;

import java.io.IOException;
import java.io.Writer;

public class HookedFeature extends FeatureBase {
  /**
   * Distinct bits, so hooks combine into one mask with |; for example 1|8 gives 9.
   */
  public static final int PRE_BEGIN_RENDER = 1;
  public static final int POST_BEGIN_RENDER = 2;
  public static final int PRE_END_RENDER = 4;
  public static final int POST_END_RENDER = 8;

  private int hookMask;
  private FailureHandler failureHandler;

  public interface FailureHandler {
    void handleFailure(Writer writer, int hook) throws IOException;
  }


  public HookedFeature(String name, int hookMask) {
    super(name);

    this.hookMask = hookMask;
  }

  public void render(UIControl control, int hook, FeatureRenderer renderer)
      throws IOException {
    if (shouldRender(hook)) {
      boolean success = renderer.render(control, getName(), getVariables());

      if (!success) {
        UIContext context = control.getContext();
        handleFailure(context.getWriter(), hook);
      }
    }
  }

  protected boolean shouldRender(int hook) {
    // True only if every bit of hook is in the mask: with mask 9, hook 8 passes and hook 2 fails.
    return (getHookMask() & hook) == hook;
  }

  protected int getHookMask() {
    return hookMask;
  }

  public void setFailureHandler(FailureHandler failureHandler) {
    this.failureHandler = failureHandler;
  }

  protected final void handleFailure(Writer writer, int hook) throws IOException {
    // With no handler set, a failed render writes nothing.
    if (failureHandler != null) {
      failureHandler.handleFailure(writer, hook);
    }
  }
}
