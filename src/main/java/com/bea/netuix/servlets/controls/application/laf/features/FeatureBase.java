/*
 * Holds a feature's name and a lazily created map of render variables, which callers fill with
 * addVariable and renderers read through getVariables.
 */
package com.bea.netuix.servlets.controls.application.laf.features;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FeatureBase {
  private String name;
  private Map<String, Object> variables;

  protected FeatureBase(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void addVariable(String name, Object value) {
    if (variables == null) {
      variables = new HashMap<String, Object>();
    }

    // Adding an existing name replaces its value, and values persist across renders.
    variables.put(name, value);
  }

  protected Map<String, Object> getVariables() {
    Map<String, Object> vars;
    if (variables == null) {
      vars = Collections.emptyMap();
    } else {
      vars = Collections.unmodifiableMap(variables);
    }
    return vars;
  }
}
