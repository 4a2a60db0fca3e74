package com.bea.netuix.servlets.controls;

import com.bea.json.JSONArray;
import com.bea.json.JSONObject;
import com.bea.netuix.servlets.controls.portlet.Portlet;
import com.bea.netuix.servlets.controls.window.Button;
import com.bea.netuix.servlets.controls.window.ToggleButton;

import java.util.Collection;
import java.util.HashMap;

/**
 * Collects a name and a map of properties that are written out as one JSON object. Each
 * constructor sets either the fixed name or the control, never both.
 */
public class DiscContext {
  
  private String name;

  private PresentationControl control;

  private HashMap<String, Object> properties;

  public DiscContext(String name) {
    this.name = name;
    properties = new HashMap<String, Object>(5);
  }
  
  public DiscContext(PresentationControl control) {
    this.control = control;
    properties = new HashMap<String, Object>(5);
  }
  
  public String getName() {
    String name = this.name;
    // With no fixed name, the name comes from the control's class. In that case the control must
    // be set, or control.getClass() below throws NullPointerException.
    if (name == null) {
      // use the class name instead
      Class nameClass = null;
      if (control instanceof Button) {
        // need to be able to return same name regardless of button's state
        nameClass = Button.class;
      }
      else if (control instanceof ToggleButton) {
        // need to be able to return same name regardless of button's state
        nameClass = ToggleButton.class;
      }
      else if (control instanceof Portlet) {
        // need to be able to return same name regardless of portlet's class
        nameClass = Portlet.class;
      }
      else {
        nameClass = control.getClass();
      }
      // Simple name only, so controls of the same class share one name, and Button, ToggleButton
      // and Portlet subclasses collapse to those base names.
      name = nameClass.getSimpleName();
    }
    return name;
  }
  
  public void addProperty(String name, Collection value) {
    // A Collection is stored as a JSONArray so it serializes as an array. Putting the same name
    // again replaces the earlier value.
    properties.put(name, new JSONArray(value));
  }
  
  public void addProperty(String name, Object value) {
    properties.put(name, value);
  }
  
  public void addNonNullProperty(String name, Object value) {
    if (value != null) {
      // Overloads are chosen by static type, so a Collection arriving here takes the Object
      // overload and is not wrapped in a JSONArray.
      addProperty(name, value);
    }
  }
  
  public String getPropertiesJSON() {
    // A new JSONObject is built from the current map on every call, so properties added later show
    // up in the next result.
    JSONObject json = new JSONObject(this.properties);
    return json.toString();
  }
}
