package com.bea.netuix.servlets.services;

import com.bea.netuix.nf.IRenderCache;
import com.bea.netuix.nf.RenderCache;
import com.bea.netuix.nf.concurrency.ControlTreeWalkerPool;
import com.bea.netuix.nf.concurrency.IControlTreeWalkerPool;

/**
 * Uses the DefaultNetUIxServices behavior when running on Tomcat, but hands out a control tree
 * walker pool so that forked pre-render and render work, and the session render cache so that
 * render-cacheable portlets reuse their markup across requests.
 */
public class TomcatNetUIxServices extends DefaultNetUIxServices {

  @Override
  public IControlTreeWalkerPool createControlTreeWalkerPool() {
    return new ControlTreeWalkerPool();
  }

  @Override
  public IRenderCache createCache() {
    return new RenderCache();
  }
}
