package com.bea.netuix.servlets.attributes;

import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.controls.BackingContext;
import com.bea.netuix.servlets.controls.ControlContextHelper;
import com.bea.netuix.servlets.controls.PresentationContext;

import java.util.Collection;

/**
 * An interface for portal attributes.  Portal attributes are control specific &
 * scoped attributes that span multiple connections.  They are very similar to
 * request, session, & application attributes.  They are control specific in the
 * sense that they can have the same name and value for multiple controls but
 * their value will depend on the particular control that is requested.
 */
public interface PortalAttributes {
  /**
   * REQUEST is stored in a request attribute, SESSION in an internal session attribute, and
   * APPLICATION in one static map shared by every user.
   */
  public enum Scope {
    REQUEST,
    SESSION,
    APPLICATION
  }

  public Object getAttribute(String key, Scope scope);

  /**
   * A missing attribute raises NullPointerException rather than the declared
   * NumberFormatException.
   */
  public int getAttributeAsInt(String key, Scope scope) throws NumberFormatException;

  public void setAttribute(String key, Object value, Scope scope);

  public void setAttribute(String key, int value, Scope scope);

  public void removeAttribute(String key, Scope scope);

  public Collection<String> getAttributeNames(Scope scope);

  public static class Factory {
    /**
     * Each call returns a new wrapper that holds only the control. All state stays in the scoped
     * stores.
     */
    public static PortalAttributes getAttributesFromContext(BackingContext backingContext) {
      UIControl control = ControlContextHelper.getControl(backingContext);
      return new PortalAttributesImpl(control);
    }
    
    public static PortalAttributes getAttributesFromContext(PresentationContext presentationContext) {
      UIControl control = ControlContextHelper.getControl(presentationContext);
      return new PortalAttributesImpl(control);
    }
  }
}
