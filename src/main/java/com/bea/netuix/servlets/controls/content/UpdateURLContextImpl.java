/*
 * Buffers URL parameters that the wrapped URI lacks and adds them only when commit runs. Until
 * then the URI is unchanged, and the buffer keeps the order of first insertion.
 */
package com.bea.netuix.servlets.controls.content;

import com.bea.netuix.util.FrameworkContext;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.beehive.netui.core.urls.MutableURI;

final class UpdateURLContextImpl implements FrameworkContext.UpdateURLContext {
   private final MutableURI mutableURI;
   private Map<String, String> setParameterByName;

   UpdateURLContextImpl(MutableURI mutableURI) {
      this.mutableURI = mutableURI;
   }

   public final void setParameterIfNotPresent(String name, String value) {
      // Presence is checked against the URI, not the buffer, so a second call for the same absent
      // name replaces the buffered value.
      String current = this.mutableURI.getParameter(name);
      if (current == null) {
         if (this.setParameterByName == null) {
            // Created lazily; it stays null when no parameter was missing.
            this.setParameterByName = new LinkedHashMap<>();
         }

         this.setParameterByName.put(name, value);
      }

   }

   void commit() {
      if (this.setParameterByName != null) {
         // Adds the buffered parameters in insertion order; does nothing when none were buffered.
         for (Map.Entry<String, String> setParameter : this.setParameterByName.entrySet()) {
            String name = setParameter.getKey();
            String value = setParameter.getValue();
            this.mutableURI.addParameter(name, value, true);
         }
      }

   }
}
