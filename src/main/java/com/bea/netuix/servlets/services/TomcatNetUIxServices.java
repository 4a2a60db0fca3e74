package com.bea.netuix.servlets.services;

import com.bea.netuix.nf.concurrency.ControlTreeWalkerPool;
import com.bea.netuix.nf.concurrency.IControlTreeWalkerPool;

/**
 * Uses the DefaultNetUIxServices behavior when running on Tomcat, but hands out a control tree
 * walker pool so that forked pre-render and render work.
 */
public class TomcatNetUIxServices extends DefaultNetUIxServices {

  @Override
  public IControlTreeWalkerPool createControlTreeWalkerPool() {
    return new ControlTreeWalkerPool();
  }
}
