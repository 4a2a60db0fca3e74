package com.bea.netuix.servlets.controls.portlet.events;

import com.bea.netuix.nf.UIControlData;

/**
 * Child of a filterable event handler that limits the source portlet instances. The wildcard
 * "none" lets no source through, "any" lets every instance through; otherwise the comma
 * separated instance labels are added to the handler's subscription.
 */
public class EventFilter extends UIControlData {

  /**
   * These are comma separated, e.g. "a,b" names two source instances.
   */
  private String sourceInstanceLabels;

  /**
   * This holds "none" or "any", as the class describes. It is null when only labels are given.
   */
  private String sourceInstanceWildcard;

  public String getSourceInstanceLabels() {
    return sourceInstanceLabels;
  }

  public void setSourceInstanceLabels(String sourceInstanceLabels) {
    this.sourceInstanceLabels = sourceInstanceLabels;
  }

  public String getSourceInstanceWildcard() {
    return sourceInstanceWildcard;
  }

  public void setSourceInstanceWildcard(String sourceInstanceWildcard) {
    this.sourceInstanceWildcard = sourceInstanceWildcard;
  }
}
