/*
 * Maps client classifications to content types. It resolves a request to the first classification,
 * in insertion order, that the client classifier matches, or to null when none matches.
 */
package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.client.ClientClassifierFactory;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ContentTypeOverrides implements Serializable {
   private Map<String, RenderableContentType> classificationOverrides = new LinkedHashMap<>();

   public RenderableContentType resolveContentType(HttpServletRequest request) {
      RenderableContentType contentType = null;

      // Stops at the first match, so earlier classifications win when a request matches several.
      for (Map.Entry<String, RenderableContentType> entry : this.classificationOverrides.entrySet()) {
         String classification = entry.getKey();
         if (ClientClassifierFactory.getClientClassifier().isClassificationMatched(request, classification)) {
            contentType = entry.getValue();
            break;
         }
      }

      return contentType;
   }

   protected void addOverride(String classification, RenderableContentType contentType) {
      // Adding an existing classification again replaces its type but keeps its place in the
      // LinkedHashMap order.
      this.classificationOverrides.put(classification, contentType);
   }
}
