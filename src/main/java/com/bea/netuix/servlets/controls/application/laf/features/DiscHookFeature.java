/*
 * Wraps a control in the disc feature at the outer begin and end hooks, tagging each render with a
 * generated id and HOOK mode. Each rendered hook is recorded on the control, so a hook renders at
 * most once per control, and desktop, shell, head and body controls are skipped. getScriptFeature
 * builds the companion post-end script feature that carries the same id.
 */
package com.bea.netuix.servlets.controls.application.laf.features;

import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.controls.application.Body;
import com.bea.netuix.servlets.controls.application.Desktop;
import com.bea.netuix.servlets.controls.application.Head;
import com.bea.netuix.servlets.controls.application.Shell;
import com.bea.netuix.servlets.controls.application.laf.FeatureRenderer;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

public class DiscHookFeature extends WrappingHookedFeature {
  public static final String ID_PREFIX = "bea.wlp.disc.context.Context:";
  public static final String DISC_FEATURE = "disc";
  public static final String ID_VAR = "id";
  public static final String NAME_VAR = "name";
  public static final String PROPERTIES_VAR = "properties";
  public static final String MODE_VAR = "mode";

  public static enum FeatureMode {HOOK, SCRIPT}

  /**
   * Matched by exact class in skipControl, so subclasses of these controls are not excluded.
   */
  private static final Class[] exclusions = new Class[]{Desktop.class, Shell.class,
      Head.class, Body.class};
  /**
   * Shared by all instances; starting at Long.MIN_VALUE, the first sequence id is
   * "8000000000000000".
   */
  private static AtomicLong idSequencer = new AtomicLong(Long.MIN_VALUE);

  private String id;

  public static boolean skipControl(UIControl control) {
    boolean skip = false;
    for (Class exclusion : exclusions) {
      if (exclusion.equals(control.getClass())) {
        skip = true;
        break;
      }
    }
    return skip;
  }

  private static String toHexString(byte[] bytes) {
    StringBuilder sb = new StringBuilder(bytes.length * 2);
    // Bytes are not zero-padded, so 0x0A becomes "a" rather than "0a".
    for (byte b : bytes)
      sb.append(Integer.toHexString(0xFF & b));
    return sb.toString();
  }

  private static String generateId(String controlId) {
    String id = null;
    if (controlId != null) {
      // Uses the platform default charset; for control id "ab" the id is "6162".
      id = toHexString(controlId.getBytes());
    } else {
      id = Long.toHexString(idSequencer.getAndIncrement());
    }
    return id;
  }

  public DiscHookFeature() {
    this(null);
  }

  public DiscHookFeature(String controlId) {
    super(DISC_FEATURE, Placement.OUTER);
    id = generateId(controlId);
  }

  public DiscScriptFeature getScriptFeature() {
    return new DiscScriptFeature(getId());
  }

  public String getId() {
    return id;
  }

  @Override
  public void render(UIControl control, int hook, FeatureRenderer renderer)
      throws IOException {
    if (shouldRender(hook, control)) {
      try {
        addVariable(ID_VAR, getId());
        addVariable(MODE_VAR, DiscHookFeature.FeatureMode.HOOK);
        super.render(control, hook, renderer);
      } finally {
        // Marked in finally so the hook counts as rendered even if rendering throws, which
        // prevents a second attempt on this control.
        control.setDiscHookRendered(hook);
      }
    }
  }

  protected boolean shouldRender(int hook, UIControl control) {
    return super.shouldRender(hook) && !skipControl(control) && !control.isDiscHookRendered(
        hook);
  }
}
