/*
 * Binds the PortalAttributes operations to one UIControl and delegates each of them to
 * AttributesHelper, which keys storage by that control. Setters always overwrite, so they also
 * clear any earlier removal mark, and int values are stored boxed as Integer.
 */
package com.bea.netuix.servlets.attributes;

import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.nf.UIControl;

import java.util.Collection;

/**
 * Portal Attribute implementation class
 */
public class PortalAttributesImpl implements PortalAttributes {

  private UIControl control = null;

  public PortalAttributesImpl(UIControl control) {
    this.control = control;
  }

  @Override
  public Object getAttribute(String key, Scope scope) {
    return AttributesHelper.getAttribute(control, scope, key);
  }
  
  /**
   * A missing attribute throws NullPointerException rather than NumberFormatException. An Integer
   * is unboxed and a String is parsed, so "42" gives 42 and "4x" makes parseInt throw. Any other
   * type throws NumberFormatException.
   */
  @Override
  public int getAttributeAsInt(String key, Scope scope) throws NumberFormatException {
    Object attribute = getAttribute(key, scope);
    if (attribute == null) {
      String text = NetUIxExceptionTextFormatterFactory.getFormatter().portalAttributeNotFound(scope.toString(), key);
      throw new NullPointerException(text);
    } else if (attribute instanceof Integer) {
      return ((Integer)attribute).intValue();
    } else if (attribute instanceof String) {
      return Integer.parseInt((String)attribute);
    } else {
      String text = NetUIxExceptionTextFormatterFactory.getFormatter().portalAttributeNotCoerceable(scope.toString(), key);
      throw new NumberFormatException(text);
    }
  }

  @Override
  public void setAttribute(String key, Object value, Scope scope) {
    // With overwrite true, a null value deletes the key without marking it as removed, unlike
    // removeAttribute, so later initialize calls can set it again.
    AttributesHelper.setAttribute(control, scope, key, value, true);
  }

  @Override
  public void setAttribute(String key, int value, Scope scope) {
    Integer bigint = Integer.valueOf(value);
    setAttribute(key, bigint, scope);
  }

  @Override
  public void removeAttribute(String key, Scope scope) {
    AttributesHelper.removeAttribute(control, scope, key);
  }

  @Override
  public Collection<String> getAttributeNames(Scope scope) {
    return AttributesHelper.getAttributeNames(control, scope);
  }
}
