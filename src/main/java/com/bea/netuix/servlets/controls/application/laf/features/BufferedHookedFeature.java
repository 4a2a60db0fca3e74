/*
 * Renders a hooked feature once into a string buffer and caches both the text and the success
 * flag. On each matching hook it passes the cached text to handleBuffer, or calls the failure
 * handler if rendering failed; subclasses decide how the text is split across hooks.
 */
package com.bea.netuix.servlets.controls.application.laf.features;

import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.controls.application.laf.FeatureRenderer;

import java.io.IOException;
import java.io.Writer;

public abstract class BufferedHookedFeature extends HookedFeature {
  private boolean alreadyRendered;
  private boolean renderSuccess;
  private String bufferedResult;

  protected BufferedHookedFeature(String name, int hookMask) {
    super(name, hookMask);
  }

  @Override
  public void render(UIControl control, int hook, FeatureRenderer renderer)
      throws IOException {
    if (shouldRender(hook)) {
      // The cached state is never reset, so later hooks, and any later control rendered with this
      // instance, reuse the first render's output and success flag.
      if (!alreadyRendered) {
        StringBuilder buffer = new StringBuilder();
        renderSuccess = renderer.render(control, getName(), getVariables(), buffer);
        bufferedResult = buffer.toString();
        alreadyRendered = true;
      }
      Writer writer = control.getContext().getWriter();
      if (renderSuccess) {
        handleBuffer(bufferedResult, hook, writer);
      } else {
        handleFailure(writer, hook);
      }
    }
  }

  @Override
  protected boolean shouldRender(int hook) {
    return (getHookMask() & hook) == hook;
  }

  protected abstract void handleBuffer(String bufferedResult, int hook, Writer writer)
      throws IOException;
}
