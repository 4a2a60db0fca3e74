package com.bea.netuix.servlets.services;

import javax.servlet.ServletContext;

public interface IContainerServices {
    /**
     * Name of the system property that ContainerServicesFactory reads to choose the implementation
     * class.
     */
    public static final String KEY_TO_CURRENT_CONTAINER_CLASS = "netuix.container.services.implementation";
    public static final String DEFAULT_CONTAINER_SERVICES = "com.bea.netuix.servlets.services.LightContainerServices";
    //set up relevant servlet related information
    public void init(ServletContext servletContext);

    //free up all opened servlet context related stuff
    public void reset();

    /**
     * The getters are expected to return the same component instances that init and reset act on.
     */
    public INetUIxServices getNetUIxServices();

    public IXmlServices getXmlServices();

    public IWebappServices getWebappServices();
}
