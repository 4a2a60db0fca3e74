/*
 * Interface that exposes a single string key through getKey.
 */
package com.bea.netuix.nf.state;

public interface StateKey
{
  public String getKey();
}
