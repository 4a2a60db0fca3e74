/*
 * Meta node for a Desktop control that holds the set of primary books passed to the setter; the
 * set is kept as given and is null until set.
 */
package com.bea.netuix.nf.factories;

import com.bea.netuix.servlets.controls.application.Desktop;

import java.util.Set;

public class MetaDesktop extends MetaUIControl
{
  private Set<MetaBook> primaryBookNodes;

  public MetaDesktop()
  {
    super(Desktop.class);
  }

  public Set<MetaBook> getPrimaryBookNodes() {
    return this.primaryBookNodes;
  }

  public void setPrimaryBookNodes(Set<MetaBook> primaryBookNodes) {
    this.primaryBookNodes = primaryBookNodes;
  }
}
