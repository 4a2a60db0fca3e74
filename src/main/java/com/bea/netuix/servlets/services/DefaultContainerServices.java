/*
 * Fallback IContainerServices that bundles the Default NetUIx, webapp and XML services and
 * forwards init and reset to all three in the same order. When built from a Throwable it keeps a
 * text copy of that failure.
 */
package com.bea.netuix.servlets.services;

import javax.servlet.ServletContext;

/**
 * Default implementation of the IContainerServices interface
 * For use when no concrete implementation can be identified
 */
public class DefaultContainerServices implements IContainerServices {
    DefaultNetUIxServices netUIxServices = new DefaultNetUIxServices();
    DefaultWebappServices webappServices = new DefaultWebappServices();
    DefaultXmlServices xmlServices = new DefaultXmlServices();
    private String stackTrace;
    
    public DefaultContainerServices() {
    }

    /**
     * Builds the text as the Throwable's toString followed by one line per stack frame, each
     * ending in a newline.
     */
    public DefaultContainerServices(Throwable t) {
        StackTraceElement[] stackTraceElements = t.getStackTrace();
        stackTrace = t.toString()+"\n";
        for (int i=0; i<stackTraceElements.length; i++) {
            stackTrace += stackTraceElements[i].toString()+"\n";
        }
    }

    /**
     * Synchronized, so two concurrent calls initialise the three services one call after the
     * other.
     */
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

    public void reset() {
        netUIxServices.reset();
        webappServices.reset();
        xmlServices.reset();
    }
    
}
