/*
 * Builds a slash-separated state key from a portal key, a unique id and an optional sub id, and
 * caches the result after the first request.
 */
package com.bea.netuix.state;

import com.bea.netuix.nf.state.StateKey;

public class DefaultStateKey implements StateKey {
  private String portalKey, uniqueId, uniqueSubId, stateKey;
   
  /**
   * The two-argument constructor runs first, so all three parts are checked when assertions are
   * enabled.
   */
  public DefaultStateKey(String portalKey, String uniqueId, String uniqueSubId) {
    this(portalKey, uniqueId);
    assert uniqueSubId != null : "uniqueSubId cannot be null";
    this.uniqueSubId = uniqueSubId;
  } 
  
  public DefaultStateKey(String portalKey, String uniqueId) {
    assert portalKey != null : "portalKey cannot be null";
    assert uniqueId != null : "uniqueId cannot be null";
    this.portalKey = portalKey;
    this.uniqueId = uniqueId;
  }
 
  public String getKey() {
    // Example: "p", "c" and "s" give "p/c/s", while "p" and "c" alone give "p/c"; the fields never
    // change after construction, so the cache stays valid.
    if (stateKey == null) {
      StringBuilder buff = new StringBuilder(portalKey);
      buff.append('/');
      buff.append(uniqueId);
      if (uniqueSubId != null) {
        buff.append('/');
        buff.append(uniqueSubId);
      }
      stateKey = buff.toString();
    }
    return stateKey;
  }
}
