package com.bea.netuix.servlets.controls.analytics;

/**
 * This interface represents the logging and performance monitoring mechanism
 * for desktop, page and portlet instances.
 */
public interface AnalyticEventHandler {

    /**
     * This method is called so that the handler can perform specialized 
     * configuration.  It can be used to load configuration data required
     * by the handler to perform its duties properly in a class specific
     * manner.
     */
    public void init();

    /**
     * This method is called with each analytic event that is dispatched,
     * such as when a portlet or page window completes its DISPOSE lifecycle
     * stage.
     * 
     * @param analyticEvent The AnalyticEvent to log.
     */
    public void log(AnalyticEvent analyticEvent);

    /**
     * This method is called to allow the handler to release any resources
     * it holds.
     */
    public void dispose();

}
