/*
 * Splits one buffered rendering at a "<content-break/>" marker: the part before it is written at
 * the begin hook and the part after it at the end hook, so the pair wraps the control's own
 * output. Placement chooses the outer hooks (pre-begin and post-end) or the inner hooks
 * (post-begin and pre-end).
 */
package com.bea.netuix.servlets.controls.application.laf.features;

import java.io.IOException;
import java.io.Writer;

public class WrappingHookedFeature extends BufferedHookedFeature {
  private static final String TOKEN_BREAK = "<content-break/>";

  public static enum Placement {
    OUTER, INNER;

    private int getHookMask() {
      int hook = 0;
      switch (this) {
        case OUTER:
          hook = HookedFeature.PRE_BEGIN_RENDER |
              HookedFeature.POST_END_RENDER;
          break;
        case INNER:
          hook = HookedFeature.POST_BEGIN_RENDER |
              HookedFeature.PRE_END_RENDER;
          break;
        default:
          throw new AssertionError("Unknown Placement");
      }
      return hook;
    }
  }

  private String endRenderFragment;

  protected WrappingHookedFeature(String name, Placement placement) {
    super(name, placement.getHookMask());
  }

  @Override
  protected void handleBuffer(String bufferedResult, int hook, Writer writer)
      throws IOException {
    if (isBegin(hook)) {
      String begin;
      String end = null;
      // Only the first marker splits the text, so "<div><content-break/></div>" gives begin
      // "<div>" and end "</div>". Without a marker, all text is written at begin and nothing at
      // end.
      int index = bufferedResult.indexOf(TOKEN_BREAK);
      if (index >= 0) {
        begin = bufferedResult.substring(0, index);
        end = bufferedResult.substring(index + TOKEN_BREAK.length(), bufferedResult
            .length());
      } else {
        begin = bufferedResult;
      }

      // keep the part after the break for the end hook
      endRenderFragment = end;
      writer.write(begin);
      writer.flush();
    } else {
      if (endRenderFragment != null) {
        writer.write(endRenderFragment);
        writer.flush();
      }
    }
  }

  protected boolean isBegin(int hook) {
    // Either begin bit counts, so every other hook value is treated as an end hook.
    return (hook & (HookedFeature.PRE_BEGIN_RENDER | HookedFeature.POST_BEGIN_RENDER)) != 0;
  }
}
