/*
 * Runs the render stage of queued controls on worker threads and blocks until they finish or time
 * out. For each control, processLifecycleQueue creates a type 2 DispatchInfo, which reads the
 * control's fork render timeout, and registers it. It then asks a walker pool from the container
 * services to dispatch a render tree walker, passing this queue. The returned ForkedRenderContext
 * is stored on the entry so the inherited timeout checks can poll it. Once waitForFinish returns,
 * the control list is cleared, but the dispatch entries stay, so render results and timeout status
 * can still be read afterwards.
 */
package com.bea.netuix.nf.concurrency;

import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.VisitorType;
import com.bea.netuix.servlets.controls.concurrency.ForkedRenderContext;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.p13n.util.debug.Debug;

import java.util.ArrayList;
import java.util.Iterator;

public class ControlRenderQueue extends AbstractLifecycleQueue {
    private static final Debug debug = Debug.getInstance(ControlRenderQueue.class);

    /**
     * Guards against re-entry: while a pass is running, a nested call returns false without
     * touching the queue.
     */
    private boolean processing = false;

    /**
     * The superclass field initialisers have already created these, so this only swaps in fresh
     * empty instances.
     */
    public ControlRenderQueue() {
        this.queue = new ArrayList();
        this.dispatchInfos = new DispatchInfoSet();
    }

    @Override
    public boolean processLifecycleQueue(UIContext uiContext) {
        if (processing) {
            if (debug.ON) {
                debug.out("skipping processLifecycleQueue because processing is set.  Queue size:  " + queue.size());
            }
            return false;
        }
        else {
            // Set processing flag
            processing = true;
        }

        if (debug.ON) {
            debug.out("Processing render queue of size:  " + queue.size());
        }

        // An empty queue dispatches nothing; the flag is cleared and false is returned.
        if (this.queue.size() > 0) {
            WorkerCount workerCount = new WorkerCount();
            IControlTreeWalkerPool walkerPool = ContainerServicesFactory.getContainerServices()
                    .getNetUIxServices().createControlTreeWalkerPool();

            Iterator i = this.queue.iterator();
            while (i.hasNext()) {
                if (debug.ON) {
                    debug.out("Dispatching a render worker");
                }
                UIControl control = (UIControl) i.next();

                // type 2: forked render
                DispatchInfo di = new DispatchInfo(control, 2);
                // The entry is registered before dispatch. addRenderResult ignores controls that
                // have no entry, so registering later could drop a result stored by a fast worker.
                dispatchInfos.addDispatchInfo(di);
                ForkedRenderContext forkedRenderContext = (ForkedRenderContext) walkerPool.dispatchControlTreeWalker(
                        VisitorType.renderVisitorType, control, workerCount,
                        2, uiContext, this);
                if (forkedRenderContext != null) {
                    di.setForkedLifecycleContext(forkedRenderContext);
                }
                else {
                    // No worker was dispatched:
                    // just disable concurrent render for the control and move on...
                    control.disableForkRender();
                    // Dropping the entry keeps waitForFinish from polling a dispatch that has no
                    // forked context for checkTimeout to query.
                    dispatchInfos.removeDispatchInfo(di);
                }
            }

            if (debug.ON) {
                debug.out("Waiting for dispatched render workers to finish");
            }
            // Wait until the workers dispatched from this queue are finished or timed out,
            // so the results and the timeout status can be relied on afterwards
            this.waitForFinish();

            // Clear the queue to be used again in on next stage
            queue.clear();

            // The flag is cleared on both paths, so the next stage can reuse this queue.
            processing = false;
            return true;
        }
        else {
            processing = false;
            return false;
        }
    }
}
