package com.bea.netuix.nf.concurrency;

import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.VisitorType;
import com.bea.netuix.servlets.controls.concurrency.ForkedPreRenderContext;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.p13n.util.debug.Debug;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Dispatches every queued control to its own pre-render worker, then blocks until all have
 * finished or timed out.
 */
public class ControlPreRenderQueue extends AbstractLifecycleQueue {
    private static final Debug debug = Debug.getInstance(ControlPreRenderQueue.class);

    private boolean processing = false;
    private Set<UIControl> undispatchedControls;

    @Override
    public boolean processLifecycleQueue(UIContext uiContext) {
        // A call made while processing is set returns false and leaves the queue as it is.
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
            debug.out("Processing pre-render queue of size:  " + queue.size());
        }

        if (this.queue.size() > 0) {
            WorkerCount workerCount = new WorkerCount();
            IControlTreeWalkerPool walkerPool = ContainerServicesFactory.getContainerServices()
                    .getNetUIxServices().createControlTreeWalkerPool();

            Iterator i = this.queue.iterator();
            while (i.hasNext()) {
                if (debug.ON) {
                    debug.out("Dispatching a prerender worker");
                }
                UIControl control = (UIControl) i.next();

                // type 3: forked pre-render
                DispatchInfo di = new DispatchInfo(control, 3);
                // The entry is registered before dispatching, so it already exists if the worker
                // reports to this queue right away.
                dispatchInfos.addDispatchInfo(di);
                ForkedPreRenderContext frContext = (ForkedPreRenderContext) walkerPool.dispatchControlTreeWalker(
                        VisitorType.preRenderVisitorType, control, workerCount,
                        3, uiContext, this);
                if (frContext != null) {
                    di.setForkedLifecycleContext(frContext);
                }
                else {
                    // No worker was dispatched:
                    // just disable concurrent prerender for the control and move on...
                    control.disableForkPreRender();
                    // The control is recorded for getUndispatchedControls. Its entry is dropped
                    // because without a forked context checkTimeout could not evaluate it.
                    addUndispatchedControl(control);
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

            // The queue is cleared before this point, but dispatch entries are kept, so timeout
            // status stays queryable.
            processing = false;
            return true;
        }
        else {
            processing = false;
            return false;
        }
    }

    /**
     * @return the undispatchedControls
     */
    public Set<UIControl> getUndispatchedControls() {
        // Null until some control fails to dispatch. The live set is returned, not a copy.
        return undispatchedControls;
    }

    /**
     * @param control the undispatchedControl to add
     */
    private void addUndispatchedControl(UIControl control) {
        if (undispatchedControls == null) {
            undispatchedControls = new HashSet<UIControl>();
        }
        undispatchedControls.add(control);
    }

}
