/*
 * Holds one name/value pair that configures a control, plus a reflective Method and a converted
 * parameter value that can be filled in later. Name and value are interned, and equality and
 * hashing use only the name and the value.
 */
package com.bea.netuix.nf.factories;

import java.io.Serializable;
import java.lang.reflect.Method;

public class UIControlProperty implements Serializable {
   private String propertyName;
   private String propertyValue;
   private Method propertyMethod;
   private Object paramValue;

   public UIControlProperty(String propertyName, String propertyValue) {
      assert propertyName != null;

      assert propertyValue != null : "null propertyValue for propertyName=" + propertyName;

      this.propertyName = propertyName.intern();
      this.propertyValue = propertyValue.intern();
   }

   public String getPropertyName() {
      return this.propertyName;
   }

   public String getPropertyValue() {
      return this.propertyValue;
   }

   public void setPropertyValue(String propertyValue) {
      this.propertyValue = propertyValue.intern();
   }

   public Method getPropertyMethod() {
      return this.propertyMethod;
   }

   public void setPropertyMethod(Method method) {
      this.propertyMethod = method;
   }

   public Object getParamValue() {
      return this.paramValue;
   }

   public void setParamValue(Object value) {
      this.paramValue = value;
   }

   /**
    * Requires the exact class, so an instance of a subclass never equals an instance of this
    * class.
    */
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (o == null || o.getClass() != UIControlProperty.class) {
         return false;
      } else {
         UIControlProperty uiControlProperty = (UIControlProperty)o;
         return this.propertyName.equals(uiControlProperty.propertyName) && this.propertyValue.equals(uiControlProperty.propertyValue);
      }
   }

   /**
    * Combines the hashes as 29 * name hash + value hash. Properties named markupType or
    * description, in any case, all hash to 0: equal objects still hash alike, but every such
    * property falls into one hash bucket.
    */
   public int hashCode() {
      if (!this.propertyName.equalsIgnoreCase("markupType") && !this.propertyName.equalsIgnoreCase("description")) {
         int result = this.propertyName.hashCode();
         result = 29 * result + this.propertyValue.hashCode();
         return result;
      } else {
         return 0;
      }
   }

   public String toString() {
      return this.getPropertyName() + ':' + this.getPropertyValue();
   }
}
