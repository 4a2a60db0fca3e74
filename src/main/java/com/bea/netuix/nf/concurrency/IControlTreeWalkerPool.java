package com.bea.netuix.nf.concurrency;

import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.VisitorType;
import com.bea.netuix.servlets.controls.concurrency.ForkedLifecycleContext;

/**
 * A Pool of Worker Threads that each perform a recursive Control Tree
 * walk upon a sub Tree of the main Control Tree that is used to
 * process a Control Lifecycle phase.
 */
public interface IControlTreeWalkerPool {

    /**
     * Indicates a lifecycle worker (one that handles lifecycle methods)
     */
    public static final int LIFECYCLE_WORKER = 1;
	
	/**
	 * Indicates a render worker
	 */
	public static final int RENDER_WORKER = 2;
	
    /**
     * Indicates a pre-render worker
     */
    public static final int PRE_RENDER_WORKER = 3;
    
    /**
     * Returns the forked context of the scheduled worker, or null when no work manager was found
     * or scheduling failed. In ControlTreeWalkerPool, type must be RENDER_WORKER or
     * PRE_RENDER_WORKER, and lifecycleQueue must be the matching render or pre-render queue.
     */
    public ForkedLifecycleContext dispatchControlTreeWalker(
            VisitorType vt,
            UIControl control, 
            WorkerCount workerCount,
            int type,
            UIContext uiContext,
            AbstractLifecycleQueue lifecycleQueue
            );
}
