package com.bea.netuix.servlets.controls.analytics;

/**
 * This interface represents the analytic events occurring during the life of
 * a page, desktop or portlet.  Implementations of this interface contain
 * information about each lifecycle stage of the request so that all the
 * timing information is accessible in one place in the form of one event.
 */
public interface AnalyticEvent {
    
    /**
     * Different objects that can generate analytic events.
     */
    public enum AnalyticEventObject {
        /**
         * AnalyticEventDispatcher.stop sets PORTLET for windows tagged "portlet:portlet" and PAGE
         * for every other timed window, which can only be "page:page"; nothing in the dispatcher
         * sets DESKTOP.
         */
        DESKTOP, 
        
        /**
         * For both PAGE and PORTLET events the request id is System.identityHashCode of the
         * request's UIContext, so ids can repeat across requests and are not unique keys.
         * Username, session id and servlet context name are null whenever the request had no
         * session, even if a principal is present.
         */
        PAGE, 
        
        /**
         * Timing values are nanoseconds per lifecycle stage. A stage that was never started keeps
         * -1, and a stage stopped without a recorded start holds 0. The total adds every stored
         * value, so any -1 entries lower it.
         */
        PORTLET };
   
    /**
     * This returns the AnalyticEventObject of the Object that created 
     * this AnalyticEvent.
     * 
     * @return The kind of object that created this AnalyticEvent.
     */
    public AnalyticEventObject getAnalyticEventObject();

    /**
     * This method returns the servlet context name.
     * 
     * @return The servlet context name of the application, or null if the
     *         request had no session.
     */
    public String getServletContextName();

    /**
     * This returns the context path of the request.
     * 
     * @return This is the context path of the request such as /wlpDesktop.
     */
    public String getWebappContextPath();

    /**
     * This returns the definition label of the desktop the portlet or page
     * exists in.
     * 
     * @return The definition label of the desktop.
     */
    public String getDesktop();

    /**
     * This returns the user principal name of the request.
     * 
     * @return This returns the name of the current user making the request. If 
     *         there is no current user, this will be null.
     */
    public String getUsername();

    /**
     * This returns the session ID of the current user.
     * 
     * @return This returns the session ID of the request. If there is no
     *         session associated with the request this will be null.
     */
    public String getSessionId();

    /**
     * This returns the request Id of the request.
     * 
     * @return This returns the request ID. The ID is transient and only
     *         meaningful within the current JVM.
     */
    public int getRequestId();

    /**
     * This returns the window label of the request.
     * 
     * @return The value of the _windowLabel request parameter, or null if
     *         it is not present.
     */
    public String getWindowLabel();

    /**
     * This returns the page label of the request.
     * 
     * @return The value of the _pageLabel request parameter, or null if
     *         it is not present.
     */
    public String getPageLabel();

    /**
     * This returns the definition label of the window being processed.
     * 
     * @return The definition label of the window being processed.
     */
    public String getDefinitionLabel();

    /**
     * This returns the instance label of the window being processed.
     * 
     * @return The instance label of the window being processed.
     */
    public String getInstanceLabel();

    /**
     * This returns the definition ID of the window being processed.
     * 
     * @return The definition ID of the window being processed.
     */
    public String getDefinitionId();

    /**
     * This returns the instance ID of the window being processed.
     * 
     * @return The instance ID of the window being processed.
     */
    public String getInstanceId();

    /**
     * This returns the execution time of the init lifecycle call in the window.
     * 
     * @return The execution time of the init lifecycle call, in nanoseconds.
     */
    public long getInitLifecycleTime();

    /**
     * This returns the execution time of the load state lifecycle call in the 
     * window.
     * 
     * @return The execution time of the load state lifecycle call, in
     *         nanoseconds.
     */
    public long getLoadStateTime();

    /**
     * This returns the execution time of the load lifecycle call in the window.
     * 
     * @return The execution time of the load lifecycle call, in nanoseconds.
     */
    public long getLoadTime();

    /**
     * This returns the execution time of the raiseEvents lifecycle call in the 
     * Window.
     * 
     * @return The execution time of the raiseEvents lifecycle call, in
     *         nanoseconds.
     */
    public long getRaiseEventsLifecycleTime();

    /**
     * This returns the execution time of the preRender lifecycle call in the 
     * Window.
     * 
     * @return The execution time of the preRender lifecycle call, in
     *         nanoseconds.
     */
    public long getPreRenderLifecycleTime();

    /**
     * This returns the execution time of the saveState lifecycle call in the 
     * Window.
     * 
     * @return The execution time of the saveState lifecycle call, in
     *         nanoseconds.
     */
    public long getSaveStateTime();

    /**
     * This returns the execution time of the render lifecycle call in the
     * Window.
     * 
     * @return The execution time of the render lifecycle call, in
     *         nanoseconds.
     */
    public long getRenderLifecycleTime();

    /**
     * This returns the execution time of the dispose lifecycle call in the 
     * Window.
     * 
     * @return The execution time of the dispose lifecycle call, in
     *         nanoseconds.
     */
    public long getDisposeLifecycleTime();

    /**
     * This returns the total time of all lifecycle stages.
     * 
     * @return This returns the total time of all lifecycle stages.
     */
    public long getTotalTime();

}
