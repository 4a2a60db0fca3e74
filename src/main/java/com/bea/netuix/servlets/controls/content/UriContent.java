/*
 * Renders content as a "portleturicontent" direct feature whose variables give an element id and
 * the content URI as its source, and returns false from beginRender.
 */
package com.bea.netuix.servlets.controls.content;

import com.bea.netuix.nf.UIControlException;
import com.bea.netuix.servlets.controls.application.laf.features.DirectFeature;

import java.io.IOException;
import java.io.Writer;

public class UriContent extends AbstractJspContent {
   public static final String ASYNC_CONTENT_FEATURE = "portleturicontent";
   private static final String CONTENT_ID_SUFFIX = "_uriContent";

   protected void init() {
      super.init();
   }

   public boolean beginRender(Writer writer) throws IOException, UIControlException {
      super.beginRender(writer);
      DirectFeature feature = new DirectFeature("portleturicontent");
      // The id is the control's unique id plus "_uriContent", e.g. "p1" gives "p1_uriContent".
      feature.addVariable("id", this.getUniqueId() + "_uriContent");
      feature.addVariable("src", this.getContentUri());
      feature.render(this);
      return false;
   }
}
