/*
 * Combines LightNetUIxServices with the WebLogic webapp and XML services, each created with the
 * instance, and forwards init and reset to them in the same fixed order. ContainerServicesFactory
 * selects it for the weblogicLight server type.
 */
package com.bea.netuix.servlets.services;

import javax.servlet.ServletContext;

public class LightContainerServices implements IContainerServices {
    LightNetUIxServices netUIxServices = new LightNetUIxServices();
    WeblogicWebappServices webappServices = new WeblogicWebappServices();
    WeblogicXmlServices xmlServices = new WeblogicXmlServices();
    
    public LightContainerServices() {
    }

    public void init(ServletContext _servletContext) {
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

    public void reset() {
        netUIxServices.reset();
        webappServices.reset();
        xmlServices.reset();
    }
    
}
