/*
 * A value key made of a control class, a control label and a desktop label, used to index
 * per-control AttributeMaps in each scope map. Equality compares all three parts, with null
 * matching only null. hashCode combines the same parts, so equal keys hash alike.
 */
package com.bea.netuix.servlets.attributes;

import java.io.Serializable;

public class AttributesKey implements Serializable {
  private Class attrClass;
  private String controlLabel;
  private String desktopLabel;

  public AttributesKey(Class attrClass, String controlLabel, String desktopLabel) {
    this.attrClass = attrClass;
    this.controlLabel = controlLabel;
    this.desktopLabel = desktopLabel;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof AttributesKey)) {
      return false;
    } else {
      AttributesKey rhs = (AttributesKey) obj;
      if (attrClass == null) {
        if (rhs.attrClass != null) {
          return false;
        }
      } else if (!(attrClass.equals(rhs.attrClass))) {
        return false;
      }
      if (controlLabel == null) {
        if (rhs.controlLabel != null) {
          return false;
        }
      } else if (!(controlLabel.equals(rhs.controlLabel))) {
        return false;
      }
      if (desktopLabel == null) {
        if (rhs.desktopLabel != null) {
          return false;
        }
      } else if (!(desktopLabel.equals(rhs.desktopLabel))) {
        return false;
      }
      return true;
    }
  }

  /**
   * Null parts add nothing to the hash. For example, a class hash of 3, a control label hash of 2
   * and a null desktop label give 3 + 2*101 = 205. The int sum wraps on overflow.
   */
  @Override
  public int hashCode() {
    // Weighted sum of the hash codes of the class and both labels
    int hash = 0;
    if (attrClass != null) {
      hash += attrClass.hashCode();
    }
    if (controlLabel != null) {
      hash += controlLabel.hashCode() * 101;
    }
    if (desktopLabel != null) {
      hash += desktopLabel.hashCode() * 8191;
    }
    return hash;
  }
  
  @Override
  public String toString() {
    return attrClass + " - " + controlLabel + " - " + desktopLabel;
  }
}
