/*
 * Holds the Tomcat implementations of the NetUIx, webapp and XML services, created with the
 * container object, and passes init and reset to all three in the same order. Only init is
 * synchronized.
 */
package com.bea.netuix.servlets.services;

import javax.servlet.ServletContext;

public class TomcatContainerServices
    implements IContainerServices {

  public synchronized void init(ServletContext _servletContext) {
    netUIxServices.init(_servletContext);
    webappServices.init(_servletContext);
    xmlServices.init(_servletContext);
  }

  public INetUIxServices getNetUIxServices() {
    return netUIxServices;
  }

  public IXmlServices getXmlServices() {
    return xmlServices;
  }

  public IWebappServices getWebappServices() {
    return webappServices;
  }

  TomcatNetUIxServices netUIxServices = new TomcatNetUIxServices();

  TomcatWebappServices webappServices = new TomcatWebappServices();

  TomcatXmlServices xmlServices = new TomcatXmlServices();

  @Override
  public void reset() {
    netUIxServices.reset();
    webappServices.reset();
    xmlServices.reset();
  }
}
