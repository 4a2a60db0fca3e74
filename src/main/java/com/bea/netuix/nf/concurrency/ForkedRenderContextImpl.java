package com.bea.netuix.nf.concurrency;

import com.bea.netuix.nf.ControlVisitorAbortable;
import com.bea.netuix.servlets.controls.concurrency.ForkedRenderContext;

import javax.servlet.http.HttpServletRequest;

/**
 * Shared between a render worker thread and the render queue; the worker marks completion and then
 * notifies the queue.
 */
public class ForkedRenderContextImpl extends ForkedRenderContext {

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
     * The render queue which will receive notifications on updates.
     */
    private ControlRenderQueue renderQueue;
    
    /**
     * Reference to the ControlVisitor that is performing
     * the walk.  This will be used to quickly tear down
     * the visitation when the worker times out.
     */
    private volatile ControlVisitorAbortable controlVisitor;

	public ForkedRenderContextImpl(ControlRenderQueue renderQueue) {
		super();
		this.renderQueue = renderQueue;
	}
    
	public boolean isTimedOut() {
		return this.timedOut;
	}
    
	/**
	 * Aborts the walk in progress when a visitor is registered. If the timeout arrives before
	 * setControlVisitor, only the flag is set; the walk then runs to the end, but the worker
	 * discards its output.
	 */
	public void setTimedOut() {
		this.timedOut = true;
        
        if (this.controlVisitor != null) {
            this.controlVisitor.abortAllVisits();
        }
	}
    
    /**
     * Determines whether the corresponding worker has finished.
     * @return True if finished, false otherwise.
     */
    public synchronized boolean isFinished() {
        return finished;
    }
    
    /**
     * Marks the corresponding worker as finished.
     */
    public synchronized void setFinished() {
        this.finished = true;
    }
    
    /**
     * Notifies the parent {@link ControlRenderQueue} of this ForkedRenderContext
     * indicating there is an update.
     */
    public void notifyRenderQueue() {
        // Called by the worker after setFinished, so the queue sees the finished flag when it
        // reacts.
        renderQueue.notifyOfUpdate();
    }
    
    /**
     * Registers this context in the given request.
     * @param request The current <code>HttpServletRequest</code> instance.
     */
    public void registerContext( HttpServletRequest request ) {
        // Same effect as setContextInRequest.
        setContextInRequest( request );
    }    
    
    /**
     * Sets the control visitor instance that is walking the tree.  This
     * is used in case the operation needs to be cut off.
     * 
     * @param controlVisitor the visitor performing the walk
     */
    @Override
    public void setControlVisitor(ControlVisitorAbortable controlVisitor) {
        // Set by the render worker before its walk starts; until then setTimedOut has nothing to
        // abort.
        this.controlVisitor = controlVisitor;
    }
}
