package com.bea.netuix.servlets.controls.analytics;

import com.bea.netuix.nf.LifecycleStage;

import java.util.EnumMap;

/**
 * This class represents the analytic events occurring during the life of
 * a page, desktop or portlet.  This object contains information about each
 * lifecycle stage of the request so that all the timing information is
 * accessible in one place in the form of one event.
 */
public class AnalyticEventImpl implements AnalyticEvent {

    /** Defines the type of object that generated this analytic event. */
    private AnalyticEventObject analyticEventObject;

    /** The servlet context name of the current application. */
    private String servletContextName;
    
    /** This variable contains the context path of the request such as 
     * /wlpDesktop.
     */
    private String webappContextPath;

    /** This is the definition label of the desktop. */
    private String desktop;

    /** This is the name of the current user making the request.  If
     * there is no current user, this will be null.
     */
    private String username;
    
    /** This is a session ID of the request.  If there is no session 
     * associated with the request this will be null.
     */
    private String sessionId;

    /**
     * Set by the dispatcher to System.identityHashCode of the UIContext, and 0 until set.
     */
    private int requestId;

    /** The window label request parameter. */
    private String windowLabel;
    
    /** The page label request parameter. */
    private String pageLabel;

    /** The definition label of the window. */
    private String definitionLabel;
    
    /** The instance label of the window. */
    private String instanceLabel;
    
    /** The definition ID of the window. */
    private String definitionId;
    
    /** The instance ID of the window. */
    private String instanceId;
    
    /** Data structure to hold the all the timing information for each lifecycle 
     * stage for the request that this AnalyticEvent represents.  
     * This is in nanoseconds. */
    private EnumMap<LifecycleStage, Long> lifecycleTimes;
    
    /**
     * Creates an empty event; the dispatcher fills in the values.
     */
    AnalyticEventImpl() {

    }

    public AnalyticEventObject getAnalyticEventObject() {
        return this.analyticEventObject;
    }
    
    public void setAnalyticEventObject(AnalyticEventObject analyticEventObject) {
        this.analyticEventObject = analyticEventObject;
    }
    
    public String getServletContextName() {
        return servletContextName;
    }

    public void setServletContextName(String servletContextName) {
        this.servletContextName = servletContextName;
    }


    public String getWebappContextPath() {
        return this.webappContextPath;
    }

    public void setWebappContextPath(String webappContextPath) {
        this.webappContextPath = webappContextPath;
    }
    
    public String getDesktop() {
        return desktop;
    }

    public void setDesktop(String desktop) {
        this.desktop = desktop;
    }

    public String getUsername() {
        return username;
    }
    
    public void setUsername(String username) {
        this.username = username;
    }
    
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }
    
    public String getWindowLabel() {
        return windowLabel;
    }

    public void setWindowLabel(String windowLabel) {
        this.windowLabel = windowLabel;
    }
    
    public String getPageLabel() {
        return pageLabel;
    }

    public void setPageLabel(String pageLabel) {
        this.pageLabel = pageLabel;
    }
    
    public String getDefinitionLabel() {
        return definitionLabel;
    }
    
    public void setDefinitionLabel(String definitionLabel) {
        this.definitionLabel = definitionLabel;
    }

    public String getInstanceLabel() {
        return instanceLabel;
    }
    
    public void setInstanceLabel(String instanceLabel) {
        this.instanceLabel = instanceLabel;
    }

    public String getDefinitionId() {
        return definitionId;
    }

    public void setDefinitionId(String definitionId) {
        this.definitionId = definitionId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    /**
     * This returns the execution time of the init lifecycle call. 
     * 
     * @return The timing of the init lifecycle call, in nanoseconds.
     */
    @Override
    public long getInitLifecycleTime() {
        // Unboxing throws NullPointerException if setLifecycleTimes was never called or the stage
        // has no entry. In maps created by the dispatcher every stage is present: -1 if never
        // started, 0 if stopped without a start.
        return lifecycleTimes.get(LifecycleStage.INIT);
    }
    
    /**
     * This returns the execution time of the load state lifecycle call. 
     * 
     * @return The timing of the load state lifecycle call, in nanoseconds. 
     */
    @Override
    public long getLoadStateTime() {
        // Same unboxing rule as the init getter.
        return lifecycleTimes.get(LifecycleStage.LOAD_STATE);
    }
    
    /**
     * This returns the execution time of the load lifecycle call. 
     * 
     * @return The timing of the load lifecycle call, in nanoseconds.
     */
    @Override
    public long getLoadTime() {
        // Same unboxing rule as the init getter.
        return lifecycleTimes.get(LifecycleStage.LOAD);
    }
    
    /**
     * This returns the execution time of the raiseEvents lifecycle call. 
     * 
     * @return The timing of the raiseEvents lifecycle call, in nanoseconds.
     */
    @Override
    public long getRaiseEventsLifecycleTime() {
        // Same unboxing rule as the init getter.
        return lifecycleTimes.get(LifecycleStage.RAISE_EVENTS);
    }
    
    /**
     * This returns the execution time of the preRender lifecycle call. 
     * 
     * @return The timing of the preRender lifecycle call, in nanoseconds.
     */
    @Override
    public long getPreRenderLifecycleTime() {
        // Same unboxing rule as the init getter.
        return lifecycleTimes.get(LifecycleStage.PRE_RENDER);
    }
    
    /**
     * This returns the execution time of the saveState lifecycle call. 
     * 
     * @return The timing of the saveState lifecycle call, in nanoseconds.
     */
    @Override
    public long getSaveStateTime() {
        // Same unboxing rule as the init getter.
        return lifecycleTimes.get(LifecycleStage.SAVE_STATE);
    }
    
    /**
     * This returns the execution time of the render lifecycle call. 
     * 
     * @return The timing of the render lifecycle call, in nanoseconds.
     */
    @Override
    public long getRenderLifecycleTime() {
        // Same unboxing rule as the init getter.
        return lifecycleTimes.get(LifecycleStage.RENDER);
    }
    
    /**
     * This returns the execution time of the dispose lifecycle call. 
     * 
     * @return The timing of the dispose lifecycle call, in nanoseconds.
     */
    @Override
    public long getDisposeLifecycleTime() {
        // Holds the dispose time because the dispatcher stores it before building the event.
        return lifecycleTimes.get(LifecycleStage.DISPOSE);
    }

    /**
     * This returns the total time of all lifecycle stages.
     * 
     * @return The total time of all lifecycle stages.
     */
    @Override
    public long getTotalTime() {
        // Unlike the per-stage getters, a null map yields 0 here instead of throwing.
        long total = 0; 
        if (lifecycleTimes != null) {
            // Every stored value is added, including -1 entries. For example, stages holding 200,
            // 300 and -1 total 499.
            for (long value : lifecycleTimes.values()) {
                total += value;
            }
        }
        return total;
    }
    
    /**
     * Keeps the given map itself, so later changes to it show through every getter.
     */
    public void setLifecycleTimes(EnumMap<LifecycleStage, Long> lifecycleTimes) {
        this.lifecycleTimes = lifecycleTimes;
    }

}
