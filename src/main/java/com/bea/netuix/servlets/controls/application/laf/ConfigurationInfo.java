/*
 * Records, once each, whether the skeleton and the skin were configured from properties or from
 * XML. A second set throws until reset clears both modes.
 */
package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;

import java.io.Serializable;

public class ConfigurationInfo implements Serializable {
   private ConfigurationInfo.Mode skeletonConfigurationMode;
   private ConfigurationInfo.Mode skinConfigurationMode;

   public void setSkeletonConfigurationInfo(ConfigurationInfo.Mode mode) {
      // Only a non-null mode blocks a later set, so setting null leaves the slot open.
      if (this.skeletonConfigurationMode != null) {
         String err = NetUIxExceptionTextFormatterFactory.getFormatter().cannotOverwriteConfiguration();
         throw new UnsupportedOperationException(err);
      } else {
         this.skeletonConfigurationMode = mode;
      }
   }

   public void setSkinConfigurationInfo(ConfigurationInfo.Mode mode) {
      if (this.skinConfigurationMode != null) {
         String err = NetUIxExceptionTextFormatterFactory.getFormatter().cannotOverwriteConfiguration();
         throw new UnsupportedOperationException(err);
      } else {
         this.skinConfigurationMode = mode;
      }
   }

   public ConfigurationInfo.Mode getSkeletonConfigurationMode() {
      return this.skeletonConfigurationMode;
   }

   public ConfigurationInfo.Mode getSkinConfigurationMode() {
      return this.skinConfigurationMode;
   }

   /**
    * Clearing both modes is the only way to allow them to be set again.
    */
   public void reset() {
      this.skeletonConfigurationMode = null;
      this.skinConfigurationMode = null;
   }

   public static enum Mode {
      PROPERTIES,
      XML;
   }
}
