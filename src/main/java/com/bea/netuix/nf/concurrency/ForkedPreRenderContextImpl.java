package com.bea.netuix.nf.concurrency;

import com.bea.netuix.servlets.controls.concurrency.ForkedPreRenderContext;

/**
 * This class implements the base classes defined ForkedPreRenderContexts. An instance
 * of this class allows communication between an executing pre-render worker thread
 * and the pre-render queue in the main thread.
 */
public class ForkedPreRenderContextImpl
    extends ForkedPreRenderContext 
{
    /**
     * Denotes whether the corresponding worker has timed out. A value of <code>false</code> 
     * indicates that the client has not timed out as of yet.
     */
    private volatile boolean timedOut = false;
    
    /**
     * Denotes whether the corresponding worker has finished
     */
    private boolean finished = false;

    /**
     * The pre-render queue which will receive notifications on updates.
     */
    private ControlPreRenderQueue preRenderQueue;

    public ForkedPreRenderContextImpl(ControlPreRenderQueue lifecycleQueue) {
        super();
        preRenderQueue = lifecycleQueue;
    }

    public boolean isTimedOut() {
        return this.timedOut;
    }
    
    /**
     * Only sets the flag; unlike the render context, no visitor is aborted. The worker reads the
     * flag after its walk to decide whether to keep the results.
     */
    public void setTimedOut() {
        this.timedOut = true;
    }
    
    /**
     * finished is read and written only under this object's monitor.
     */
    public synchronized boolean isFinished() {
        return finished;
    }
    
    public synchronized void setFinished() {
        this.finished = true;
    }
    
    /**
     * The worker calls this after setFinished.
     */
    public void notifyRenderQueue() {
        preRenderQueue.notifyOfUpdate();
    }
}
